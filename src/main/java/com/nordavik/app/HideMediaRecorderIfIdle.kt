/*
 * Hides the media recorder only when idle, meaning neither a recording nor a local recognition is
 * in progress.
 */
package com.nordavik.app

class HideMediaRecorderIfIdle(
    private val isRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val localRecognizing: androidx.compose.runtime.MutableState<Boolean>,
    private val showMediaRecorder: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // If either flag is true, the call leaves the recorder shown.
        if (!isRecording.value && !localRecognizing.value) showMediaRecorder.value = false
    }
}
