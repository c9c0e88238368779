/*
 * Callable that opens the email settings dialog after filling its input states from the stored
 * address, server, port and fetch interval.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class EmailDialogOpener(
    private val emailAddress: String,
    private val emailServer: String,
    private val emailPort: Int,
    private val emailFetchInterval: Int,
    private val addrInput: MutableState<String>,
    private val srvInput: MutableState<String>,
    private val portInput: MutableState<String>,
    private val pwdInput: MutableState<String>,
    private val intervalInput: MutableState<String>,
    private val emailMsg: MutableState<String>,
    private val showEmailDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        addrInput.value = emailAddress
        srvInput.value = emailServer
        // A port of zero or below falls back to "993", so a stored 0 shows "993" and a stored 143
        // shows "143".
        portInput.value = if (emailPort > 0) emailPort.toString() else "993"
        // The password input is always cleared rather than filled from stored values.
        pwdInput.value = ""
        // An interval of zero or below shows "15", and a stored 30 shows "30".
        intervalInput.value = if (emailFetchInterval > 0) emailFetchInterval.toString() else "15"
        emailMsg.value = ""
        // The dialog is made visible only after every input has been filled.
        showEmailDialog.value = true
    }
}
