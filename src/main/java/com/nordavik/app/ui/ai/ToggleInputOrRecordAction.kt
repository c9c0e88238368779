/*
 * Toggles between text and voice input. In "text" mode it asks for the audio recording permission
 * through the given launcher and leaves the mode unchanged here. In any other mode it sets the
 * mode straight back to "text".
 */
package com.nordavik.app.ui.ai

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ToggleInputOrRecordAction(
    private val permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val inputMode: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The mode is compared to the literal "text", so any other value counts as voice mode.
        if (inputMode.value == "text") {
            permLauncher.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            inputMode.value = "text"
        }
    }
}
