/*
 * Hides the email dialog by setting the wrapped visibility flag to false.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class CloseEmailDialogAction(
    private val showEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEmailDialog.value = false
    }
}
