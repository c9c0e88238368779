/*
 * Forwards the string and the Boolean callback unchanged to NextGenDataViewModel.saveAiProfile,
 * which decides when done runs.
 */
package com.nordavik.app.ui.nextgen

internal class SaveAiProfileAction(private val dataViewModel: NextGenDataViewModel) :
    Function2<String, Function1<Boolean, Unit>, Unit> {
  public override fun invoke(t: String, done: Function1<Boolean, Unit>): Unit =
      dataViewModel.saveAiProfile(t, done)
}
