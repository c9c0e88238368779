/*
 * Writes a recorder, or null, into shared state; passing null clears the reference the stop action
 * reads.
 */
package com.nordavik.app.ui.nextgen

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState

internal class VoiceInputSectionStopRecorderCallback(
    val recorderState: MutableState<MediaRecorder?>,
) : (MediaRecorder?) -> Unit {
    override fun invoke(recorder: MediaRecorder?) {
        recorderState.value = recorder
    }
}
