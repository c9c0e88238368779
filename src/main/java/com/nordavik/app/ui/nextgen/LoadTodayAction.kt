/*
 * Wraps the view model's load of today's data as a no-argument callback.
 */
package com.nordavik.app.ui.nextgen

private class LoadTodayAction(
    private val dataViewModel: NextGenDataViewModel
) : () -> Unit {
    override fun invoke() {
        dataViewModel.loadToday()
    }
}
