/*
 * Passes a new password string straight to the auth view model without checking it here.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.AuthViewModel

internal class UpdatePassword(
    private val authViewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        authViewModel.updatePassword(password)
    }
}
