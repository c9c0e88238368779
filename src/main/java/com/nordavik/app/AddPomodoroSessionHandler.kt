/*
 * Forwards an index and a count unchanged to CalendarViewModel.addPomodoro, the same call
 * AddPomodoroHandler makes.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class AddPomodoroSessionHandler(private val calendarViewModel: CalendarViewModel) : (Int, Int) -> Unit {
    override fun invoke(index: Int, count: Int) {
        calendarViewModel.addPomodoro(index, count)
    }
}
