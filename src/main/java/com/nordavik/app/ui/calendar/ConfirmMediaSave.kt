/*
 * Passes the current edited text, target date, start time and section, read from shared state at
 * call time, to the optional confirm callback, and does nothing when the callback is null.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class ConfirmMediaSave(
    private val onConfirmMedia: ((String, String, String, String) -> Unit)?,
    private val editedText: MutableState<String>,
    private val targetDate: MutableState<String>,
    private val targetStartTime: MutableState<String>,
    private val targetSection: MutableState<String>
) : (() -> Unit) {
    override fun invoke() {
        onConfirmMedia?.invoke(
            editedText.value,
            targetDate.value,
            targetStartTime.value,
            targetSection.value
        )
    }
}
