/*
 * Forwards its integer argument to the view model's deleteSchedule, as a callback.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

internal class DeleteSchedule(
    private val calendarViewModel: CalendarViewModel
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        calendarViewModel.deleteSchedule(i)
    }
}
