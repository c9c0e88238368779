package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Adapts setShowManualSource to a (Boolean) -> Unit function, passing the flag straight through to
 * the view model unchanged.
 */
internal class SetShowManualSourceCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        calendarViewModel.setShowManualSource(value)
    }
}
