/*
 * Adapts AuthViewModel.clearError into a Function0 that can be passed as a plain callback.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.viewmodel.AuthViewModel

internal class ClearAuthErrorAction(private val receiver: AuthViewModel) : Function0<Unit> {
  public override fun invoke(): Unit = receiver.clearError()
}
