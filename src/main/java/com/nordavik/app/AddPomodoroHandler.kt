/*
 * Function object that forwards an index and a count unchanged to CalendarViewModel.addPomodoro.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class AddPomodoroHandler(private val calendarViewModel: CalendarViewModel) : (Int, Int) -> Unit {
    override fun invoke(index: Int, count: Int) {
        calendarViewModel.addPomodoro(index, count)
    }
}
