package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Adapts setShowPluginSource to a (Boolean) -> Unit function, passing the flag straight through to
 * the view model unchanged.
 */
internal class SetShowPluginSourceCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        calendarViewModel.setShowPluginSource(value)
    }
}
