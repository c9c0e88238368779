/*
 * Reads the edited text, target date, start time and section from four states on each click and
 * passes them to onConfirm in exactly that order.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

internal class ConfirmClick(
    private val onConfirm: (String, String, String, String) -> Unit,
    private val editedTextState: MutableState<String>,
    private val targetDateState: MutableState<String>,
    private val targetStartTimeState: MutableState<String>,
    private val targetSectionState: MutableState<String>,
) : () -> Unit {
    override fun invoke() = onConfirm(editedTextState.value, targetDateState.value, targetStartTimeState.value, targetSectionState.value)
}
