/*
 * Handles the save outcome. It always shows the returned message and closes the email dialog only
 * on success.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class SaveEmailResultHandler(
    private val emailMsg: MutableState<String>,
    private val showEmailDialog: MutableState<Boolean>
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        emailMsg.value = msg
        if (success) showEmailDialog.value = false
    }
}
