/*
 * Wraps the view model's step to the previous day as a callback.
 */
package com.nordavik.app.ui.nextgen

private class PrevDayAction(
    private val dataViewModel: NextGenDataViewModel
) : () -> Unit {
    override fun invoke() {
        dataViewModel.prevDay()
    }
}
