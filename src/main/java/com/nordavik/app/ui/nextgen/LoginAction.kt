/*
 * Exposes AuthViewModel.login as a callback with no parameters.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.AuthViewModel

internal class LoginAction(private val receiver: AuthViewModel) : Function0<Unit> {
  public override fun invoke(): Unit = receiver.login()
}
