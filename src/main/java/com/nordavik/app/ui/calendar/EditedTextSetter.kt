/*
 * Text-change callback that writes each received string into the shared edited-text state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class EditedTextSetter(private val editedText: MutableState<String>) : (String) -> Unit  {
    override fun invoke(text: String) {
        editedText.value = text
    }
}
