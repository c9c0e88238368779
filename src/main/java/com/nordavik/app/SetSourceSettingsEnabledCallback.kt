package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Adapts setSourceSettingsEnabled to a (Boolean) -> Unit function, passing the flag straight
 * through to the view model unchanged.
 */
internal class SetSourceSettingsEnabledCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        calendarViewModel.setSourceSettingsEnabled(value)
    }
}
