/*
 * Zero-argument callback that passes the token-dialog visibility state and false to
 * setShowTokenDialog when invoked.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class CloseTokenDialogAction(private val showTokenDialogDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        setShowTokenDialog(showTokenDialogDelegate, false)
    }
}
