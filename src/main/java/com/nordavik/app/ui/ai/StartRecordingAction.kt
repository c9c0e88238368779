/*
 * Wraps the start-recording step as a no-argument function object that UI code can keep as a
 * callback. Each call either shows a toast while preparingVoiceState is true, or hands the context
 * and the shared recorder, path, recording-flag and seconds states to aiChatScreenStartRecording.
 */
package com.nordavik.app.ui.ai

import android.content.Context
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState

/**
 * Implementing () -> Unit lets an instance go wherever a plain lambda callback is expected.
 */
internal class StartRecordingAction(
    private val onToast: (String) -> Unit,
    private val preparingVoiceState: MutableState<Boolean>,
    private val context: Context,
    private val recorderState: MutableState<MediaRecorder?>,
    private val recordPathState: MutableState<String>,
    private val isRecordingState: MutableState<Boolean>,
    private val recordSecondsState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // A previous recording is still being uploaded for recognition
        if (preparingVoiceState.value) {
            onToast("⏳ 正在上传识别…")
        } else {
            // The MutableState holders themselves are passed, not their current values, so the
            // callee can both read and write them.
            aiChatScreenStartRecording(
                context,
                onToast,
                recorderState,
                recordPathState,
                isRecordingState,
                recordSecondsState
            )
        }
    }
}
