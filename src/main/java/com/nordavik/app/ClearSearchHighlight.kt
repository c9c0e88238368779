/*
 * Wraps the view model's clearSearchHighlight call as a no-argument callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

private class ClearSearchHighlight(
    private val calendarViewModel: CalendarViewModel
) : () -> Unit {
    override fun invoke() {
        calendarViewModel.clearSearchHighlight()
    }
}
