/*
 * Callable that opens the API-key dialog after resetting the typed key and any earlier status
 * message.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ApiKeyDialogOpener(
    private val keyInput: MutableState<String>,
    private val keyMsg: MutableState<String?>,
    private val showKeyDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The stored key is never prefilled, so the field always opens empty.
        keyInput.value = ""
        keyMsg.value = null
        showKeyDialog.value = true
    }
}
