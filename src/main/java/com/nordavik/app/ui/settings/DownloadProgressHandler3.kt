/*
 * File-private callback that writes each reported progress straight into the downloadProgress
 * state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

private class DownloadProgressHandler3(
    private val downloadProgress: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        downloadProgress.value = progress
    }
}
