/*
 * A start action for voice input that checks the RECORD_AUDIO permission on every press. If the
 * permission is granted, it starts recording. Otherwise it asks for the permission. When recording
 * starts, startRealRecording receives a callback that stores the new MediaRecorder in
 * recorderState, and the stop action later reads it from there.
 */
package com.nordavik.app.ui.nextgen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class VoiceInputSectionStartAction(
    val context: Context,
    val onRequestMicPermission: () -> Unit,
    val state: AiRecordState,
    val recorderState: MutableState<MediaRecorder?>,
) : () -> Unit {
    override fun invoke() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            startRealRecording(
                context = context,
                state = state,
                onRecorderReady = VoiceInputSectionStartRecorderCallback(recorderState),
            )
        } else {
            // No recording starts on this path, and nothing here starts it again once permission
            // is granted.
            onRequestMicPermission()
        }
    }
}
