/*
 * A confirm action that forwards the dialog's type, text and start time to onConfirm.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

internal class OcrConfirmDialogConfirmAction(
    val onConfirm: (String, String, String) -> Unit,
    val typeState: MutableState<String>,
    val textState: MutableState<String>,
    val startTimeState: MutableState<String>,
) : () -> Unit {
    /**
     * The states are read on each invoke, not at construction, so edits made after this object was
     * created are still sent.
     */
    override fun invoke() = onConfirm(
        typeState.value,
        textState.value,
        startTimeState.value,
    )
}
