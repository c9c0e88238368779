/*
 * Adapts a date callback into the view model's loadMediaTasks call for that date.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

import java.time.LocalDate

internal class LoadMediaTasksForDate(
    private val calendarViewModel: CalendarViewModel
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        calendarViewModel.loadMediaTasks(date)
    }
}
