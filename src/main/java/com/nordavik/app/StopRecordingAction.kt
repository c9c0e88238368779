/*
 * Holds the view model and the recorder-related states, including the flag that shows the media
 * recorder, so stopRecording can run as a no-argument callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class StopRecordingAction(
    private val calendarViewModel: CalendarViewModel,
    private val mediaRecorder: androidx.compose.runtime.MutableState<android.media.MediaRecorder?>,
    private val isRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val recordFilePath: androidx.compose.runtime.MutableState<String?>,
    private val showMediaRecorder: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    /**
     * Arguments are positional: isRecording comes before recordFilePath here, the reverse of their
     * order in the startRecording call.
     */
    override fun invoke() {
        stopRecording(
            calendarViewModel,
            mediaRecorder,
            isRecording,
            recordFilePath,
            showMediaRecorder
        )
    }
}
