/*
 * Callable that hides the API-key dialog by setting its shared visibility state to false.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ApiKeyDialogDismisser(private val showKeyDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showKeyDialog.value = false
    }
}
