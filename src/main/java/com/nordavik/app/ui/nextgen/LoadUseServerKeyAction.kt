/*
 * Wraps loadUseServerKey on the view model as a no-argument callback.
 */
package com.nordavik.app.ui.nextgen

private class LoadUseServerKeyAction(
    private val dataViewModel: NextGenDataViewModel
) : () -> Unit {
    override fun invoke() {
        dataViewModel.loadUseServerKey()
    }
}
