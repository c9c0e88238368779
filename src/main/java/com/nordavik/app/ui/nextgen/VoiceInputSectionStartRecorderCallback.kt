/*
 * Stores the recorder created by startRealRecording in shared state so the stop action can hand it
 * on later.
 */
package com.nordavik.app.ui.nextgen

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState

internal class VoiceInputSectionStartRecorderCallback(
    val recorderState: MutableState<MediaRecorder?>,
) : (MediaRecorder) -> Unit {
    override fun invoke(recorder: MediaRecorder) {
        recorderState.value = recorder
    }
}
