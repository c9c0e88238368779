/*
 * Adapts a date callback into the view model's selectDate call and passes the chosen date through.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

import java.time.LocalDate

private class SelectDate(
    private val calendarViewModel: CalendarViewModel
) : (LocalDate) -> Unit {
    override fun invoke(newDate: LocalDate) {
        calendarViewModel.selectDate(newDate)
    }
}
