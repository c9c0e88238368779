/*
 * Holds the context, the view model and the recorder, file path, recording flag and seconds
 * states, so startRecording can run as a no-argument callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class StartRecordingAction(
    private val context: android.content.Context,
    private val calendarViewModel: CalendarViewModel,
    private val mediaRecorder: androidx.compose.runtime.MutableState<android.media.MediaRecorder?>,
    private val recordFilePath: androidx.compose.runtime.MutableState<String?>,
    private val isRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val recordSeconds: androidx.compose.runtime.MutableState<Int>
) : () -> Unit {
    /**
     * Every call passes the same captured state objects, so changes startRecording makes to them
     * are seen by every holder of those states.
     */
    override fun invoke() {
        startRecording(
            context,
            calendarViewModel,
            mediaRecorder,
            recordFilePath,
            isRecording,
            recordSeconds
        )
    }
}
