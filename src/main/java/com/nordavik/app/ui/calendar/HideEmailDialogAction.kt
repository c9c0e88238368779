/*
 * Hides the email dialog by setting its shared visibility flag to false.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

private class HideEmailDialogAction(private val showEmailDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showEmailDialog.value = false
    }
}
