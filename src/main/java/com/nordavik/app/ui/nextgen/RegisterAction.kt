/*
 * Exposes AuthViewModel.register as a one-string callback and passes the string through unchanged.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.AuthViewModel

internal class RegisterAction(private val receiver: AuthViewModel) : Function1<String, Unit> {
  public override fun invoke(value: String): Unit = receiver.register(value)
}
