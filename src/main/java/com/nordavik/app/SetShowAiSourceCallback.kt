package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Adapts setShowAiSource to a (Boolean) -> Unit function, passing the flag unchanged to the view
 * model.
 */
internal class SetShowAiSourceCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        calendarViewModel.setShowAiSource(value)
    }
}
