/*
 * Passes the given string unchanged to NextGenDataViewModel.saveMyApiKey as a one-argument
 * callback.
 */
package com.nordavik.app.ui.nextgen

internal class SaveMyApiKeyAction(private val dataViewModel: NextGenDataViewModel) :
    Function1<String, Unit> {
  public override fun invoke(k: String): Unit = dataViewModel.saveMyApiKey(k)
}
