/*
 * Dismisses the logout confirmation by hiding it, without logging out.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class LogoutConfirmDismiss(private val showLogoutConfirm: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showLogoutConfirm.value = false
    }
}
