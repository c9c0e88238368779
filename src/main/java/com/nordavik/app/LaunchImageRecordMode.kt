/*
 * Works like LaunchAutoImageRecord but takes the mode as an argument, and hands it to
 * mainAppLaunchImageRecordPicker with the picker and the shared mode state.
 */
package com.nordavik.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchImageRecordMode(
    private val imagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val imageRecordMode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(mode: String) {
        mainAppLaunchImageRecordPicker(imagePicker, imageRecordMode, mode)
    }
}
