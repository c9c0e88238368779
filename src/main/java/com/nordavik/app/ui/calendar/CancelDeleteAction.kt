/*
 * Closes the delete confirmation by setting the shared flag to false, without deleting anything.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class CancelDeleteAction(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
