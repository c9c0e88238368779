package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Function object that passes the toggle straight to setShowPersonal and holds no state.
 */
internal class SetShowPersonalCallback(
    private val calendarViewModel: CalendarViewModel
) : (Boolean) -> Unit {
    /**
     * Forwards the Boolean to setShowPersonal unchanged; this object keeps no copy of it.
     */
    override fun invoke(value: Boolean) {
        calendarViewModel.setShowPersonal(value)
    }
}
