/*
 * File-private progress callback that copies each value into downloadProgress as it is, with no
 * range check.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

private class DownloadProgressHandler2(
    private val downloadProgress: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        downloadProgress.value = progress
    }
}
