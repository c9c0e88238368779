/*
 * Passes a new username string straight to the auth view model without checking it here.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.AuthViewModel

internal class UpdateUsername(
    private val authViewModel: AuthViewModel
) : (String) -> Unit {
    override fun invoke(username: String) {
        authViewModel.updateUsername(username)
    }
}
