/*
 * Passes the new location string straight to CalendarViewModel.updateDayLocation without trimming
 * or other changes.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class UpdateDayLocationHandler(private val calendarViewModel: CalendarViewModel) : (String) -> Unit {
    override fun invoke(newLoc: String) {
        calendarViewModel.updateDayLocation(newLoc)
    }
}
