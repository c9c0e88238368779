/*
 * Submit action that reads the four dialog states when it is invoked and passes them to onRecord.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// submit 按钮 lambda
internal class AiRecordDialogSubmit(
    private val onRecord: (String, String, String, String) -> Unit,
    private val text: MutableState<String>,
    private val aiDate: MutableState<String>,
    private val aiStartTime: MutableState<String>,
    private val aiSection: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Blank text does nothing. Text, date and start time are trimmed, but the section is
        // passed as it is.
        if (text.value.isNotBlank()) onRecord(
            text.value.trim(),
            aiDate.value.trim(),
            aiStartTime.value.trim(),
            aiSection.value
        )
    }
}
