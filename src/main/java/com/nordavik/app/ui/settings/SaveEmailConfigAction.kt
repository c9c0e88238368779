/*
 * Reads the email dialog's shared input states, normalizes port and interval, and passes them to
 * the save callback. Address and server are trimmed, but the password is passed as typed. This
 * action never closes the dialog itself. The SaveEmailResultHandler passed in does that once the
 * callback reports success.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class SaveEmailConfigAction(
    private val onSaveEmailConfig: (String, String, Int, String, Int?, String, String, (Boolean, String) -> Unit) -> Unit,
    private val portInput: MutableState<String>,
    private val intervalInput: MutableState<String>,
    private val addrInput: MutableState<String>,
    private val srvInput: MutableState<String>,
    private val pwdInput: MutableState<String>,
    private val emailTypeInput: MutableState<String>,
    private val autoImportState: MutableState<String>,
    private val emailMsg: MutableState<String>,
    private val showEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Blank or non-numeric port text falls back to 993.
        val port = portInput.value.toIntOrNull() ?: 993
        // Clamped to 1..720, so "999" gives 720 and "0" gives 1. Empty text stays null.
        val interval = intervalInput.value.toIntOrNull()?.coerceIn(1, 720)
        onSaveEmailConfig(
            addrInput.value.trim(),
            srvInput.value.trim(),
            port,
            pwdInput.value,
            interval,
            emailTypeInput.value,
            autoImportState.value,
            SaveEmailResultHandler(emailMsg, showEmailDialog)
        )
    }
}
