/*
 * Save action that passes the dialog's type, text, location, start time and end time to onSave in
 * that order, trimming every value except the type.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogSave(private val onSave: (String, String, String, String, String) -> Unit, private val text: MutableState<String>, private val selectedType: MutableState<String>, private val location: MutableState<String>, private val startTime: MutableState<String>, private val endTime: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // If the text is blank or only whitespace, nothing is saved; the other fields may still be
        // empty.
        if (text.value.isNotBlank()) {
            onSave(selectedType.value, text.value.trim(), location.value.trim(), startTime.value.trim(), endTime.value.trim())
        }
    }
}
