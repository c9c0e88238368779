/*
 * Adapts a nine-string callback to CalendarViewModel.updateItem, passing type, uuid, summary,
 * detail, location, times and a target date and section.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class UpdateItemHandler(private val calendarViewModel: CalendarViewModel) :
    (String, String, String, String, String, String, String, String, String) -> Unit {
    override fun invoke(
        type: String,
        uuid: String,
        summary: String,
        detail: String,
        location: String,
        startTime: String,
        endTime: String,
        targetDate: String,
        targetSection: String,
    ) {
        // Arguments keep their declared order, so callers must supply the nine strings in exactly
        // this positional sequence.
        calendarViewModel.updateItem(type, uuid, summary, detail, location, startTime, endTime, targetDate, targetSection)
    }
}
