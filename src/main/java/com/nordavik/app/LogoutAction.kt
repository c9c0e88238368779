/*
 * A no-argument function value that logs out through the auth view model.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.AuthViewModel

/** MainApp：退出登录回调 */
internal class LogoutAction(private val authViewModel: AuthViewModel) : Function0<Unit> {
  override fun invoke() {
    authViewModel.logout()
  }
}
