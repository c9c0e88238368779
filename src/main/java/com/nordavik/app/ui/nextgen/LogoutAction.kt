/*
 * Wraps the auth view model's logout as a no-argument callback.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.AuthViewModel

private class LogoutAction(
    private val authViewModel: AuthViewModel
) : () -> Unit {
    override fun invoke() {
        authViewModel.logout()
    }
}
