/*
 * Wraps the view model's AI balance load as a no-argument callback.
 */
package com.nordavik.app.ui.nextgen

private class LoadAiBalanceAction(
    private val dataViewModel: NextGenDataViewModel
) : () -> Unit {
    override fun invoke() {
        dataViewModel.loadAiBalance()
    }
}
