/*
 * Adapts NextGenDataViewModel.saveUseServerKey to a Boolean callback and passes the flag through
 * unchanged.
 */
package com.nordavik.app.ui.nextgen

internal class SaveUseServerKeyAction(private val dataViewModel: NextGenDataViewModel) : Function1<Boolean, Unit> {
  public override fun invoke(enabled: Boolean): Unit = dataViewModel.saveUseServerKey(enabled)
}
