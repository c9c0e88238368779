/*
 * Updates a schedule entry's notes by sending updateSchedule a one-entry map keyed "notes" for the
 * given index.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class UpdateNotesHandler(private val calendarViewModel: CalendarViewModel) : (Int, String) -> Unit {
    override fun invoke(index: Int, notes: String) {
        calendarViewModel.updateSchedule(index, mapOf("notes" to notes))
    }
}
