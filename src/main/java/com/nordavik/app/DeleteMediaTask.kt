/*
 * Adapts a (task id, date) callback into the view model's deleteMediaTask call and passes both
 * arguments through unchanged.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

import java.time.LocalDate

internal class DeleteMediaTask(
    private val calendarViewModel: CalendarViewModel
) : (String, LocalDate) -> Unit {
    override fun invoke(taskId: String, date: LocalDate) {
        calendarViewModel.deleteMediaTask(taskId, date)
    }
}
