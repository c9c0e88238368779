/*
 * Passes the caller's string callback straight through to NextGenDataViewModel.loadAiProfile and
 * does nothing with the result itself.
 */
package com.nordavik.app.ui.nextgen

internal class LoadAiProfileAction(private val dataViewModel: NextGenDataViewModel) :
    Function1<Function1<String, Unit>, Unit> {
  public override fun invoke(cb: Function1<String, Unit>): Unit = dataViewModel.loadAiProfile(cb)
}
