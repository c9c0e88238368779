/*
 * Packages the stop-recording step as a () -> Unit callback. Each invoke forwards the view model,
 * the toast sink and the preparing, recorder, recording-flag and path states to
 * aiChatScreenStopRecording, with no check of its own.
 */
package com.nordavik.app.ui.ai

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import com.nordavik.app.viewmodel.CalendarViewModel

internal class StopRecordingAction(
    private val viewModel: CalendarViewModel,
    private val onToast: (String) -> Unit,
    private val preparingVoiceState: MutableState<Boolean>,
    private val recorderState: MutableState<MediaRecorder?>,
    private val isRecordingState: MutableState<Boolean>,
    private val recordPathState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The argument order here differs from StartRecordingAction, where the path state comes
        // before the recording flag.
        aiChatScreenStopRecording(
            viewModel,
            onToast,
            preparingVoiceState,
            recorderState,
            isRecordingState,
            recordPathState
        )
    }
}
