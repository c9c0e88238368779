/*
 * A no-argument callback that opens the image picker through mainAppLaunchImageRecordPicker with
 * the mode fixed to "auto", using the record-mode state it shares with LaunchImageRecordMode.
 */
package com.nordavik.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchAutoImageRecord(
    private val imagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val imageRecordMode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        mainAppLaunchImageRecordPicker(imagePicker, imageRecordMode, "auto")
    }
}
