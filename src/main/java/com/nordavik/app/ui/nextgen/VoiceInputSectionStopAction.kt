/*
 * A stop action that passes the recorder held in recorderState to stopRealRecording. Its
 * onRecorded callback sends the file path to onVoiceRecord, whose text callback then updates state
 * and may start structuring.
 */
package com.nordavik.app.ui.nextgen

import android.content.Context
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState

internal class VoiceInputSectionStopAction(
    val context: Context,
    val state: AiRecordState,
    val recorderState: MutableState<MediaRecorder?>,
    val onVoiceRecord: (String, (String) -> Unit) -> Unit,
    val onStartStructuring: (String) -> Unit,
) : () -> Unit {
    override fun invoke() =
        stopRealRecording(
            context = context,
            state = state,
            recorder = recorderState.value,
            onRecorded = VoiceInputSectionRecordCallback(
                onVoiceRecord = onVoiceRecord,
                state = state,
                onStartStructuring = onStartStructuring,
            ),
        )
}
