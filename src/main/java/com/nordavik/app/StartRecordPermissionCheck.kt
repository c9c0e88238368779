/*
 * Opens the media recorder when RECORD_AUDIO is already granted, otherwise requests that
 * permission through the supplied launcher; only the granted path writes either state holder.
 */
package com.nordavik.app

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

class StartRecordPermissionCheck(
    private val context: Context,
    private val permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val localRecognizeErrorState: MutableState<String>,
    private val showMediaRecorderState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val has =
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        if (has) {
            // Clears any earlier recognition error before the recorder is shown.
            localRecognizeErrorState.value = ""
            showMediaRecorderState.value = true
        } else {
            // The launcher delivers its Boolean result to its own callback; this path leaves both
            // states unchanged.
            permLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
        }
    }
}
