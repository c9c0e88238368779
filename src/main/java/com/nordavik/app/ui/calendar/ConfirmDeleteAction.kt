/*
 * Runs a confirmed delete by passing the stored section and index to the optional callback, then
 * hides the confirmation.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class ConfirmDeleteAction(
    private val onDeleteItem: ((String, String) -> Unit)?,
    private val sec: String,
    private val idx: String,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With a null callback nothing is deleted, but the line below still closes the
        // confirmation.
        onDeleteItem?.invoke(sec, idx)
        showDeleteConfirm.value = false
    }
}
