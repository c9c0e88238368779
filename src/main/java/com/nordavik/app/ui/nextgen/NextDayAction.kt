/*
 * Wraps the view model's step to the next day as a callback.
 */
package com.nordavik.app.ui.nextgen

private class NextDayAction(
    private val dataViewModel: NextGenDataViewModel
) : () -> Unit {
    override fun invoke() {
        dataViewModel.nextDay()
    }
}
