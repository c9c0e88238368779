/*
 * Hides the logout confirmation, then calls onLogout, so the dialog closes before logout runs.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class LogoutConfirmClick(private val onLogout: Function0<Unit>, private val showLogoutConfirm: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showLogoutConfirm.value = false
        onLogout()
    }
}
