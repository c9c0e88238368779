/*
 * Receives the outcome of a key save and reports it in the dialog.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ApiKeyResultHandler(
    private val keyMsg: MutableState<String?>,
    private val showKeyDialog: MutableState<Boolean>
) : Function2<Boolean, String, Unit> {
    override fun invoke(success: Boolean, msg: String) {
        // The message is kept either way, but only success closes the dialog, so a failure leaves
        // it open showing its message.
        keyMsg.value = msg
        if (success) showKeyDialog.value = false
    }
}
