/*
 * Progress callback that stores each reported Float in the shared downloadProgress Compose state,
 * unchanged and unclamped.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class DownloadProgressHandler1(
    private val downloadProgress: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        downloadProgress.value = progress
    }
}
