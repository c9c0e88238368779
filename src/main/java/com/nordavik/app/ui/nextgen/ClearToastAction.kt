/*
 * Wraps NextGenDataViewModel.clearToast as a no-argument callback, for example a button's onClick.
 */
package com.nordavik.app.ui.nextgen

internal class ClearToastAction(private val dataViewModel: NextGenDataViewModel) : Function0<Unit> {
  public override fun invoke(): Unit = dataViewModel.clearToast()
}
