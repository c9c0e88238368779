/*
 * Sets the shared pending-dialog flag to true; nothing in this class sets it back to false.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

class ShowPendingDialogAction(private val showPendingDialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPendingDialogState.value = true
    }
}
