/*
 * Reads the current model download progress from shared state on every call.
 */
package com.nordavik.app

class ModelDownloadProgress(
    private val modelDownloadProgress: androidx.compose.runtime.MutableState<Float>
) : () -> Float {
    override fun invoke(): Float = modelDownloadProgress.value
}
