/*
 * Forwards the same nine strings as UpdateItemHandler to CalendarViewModel.updateItem, in
 * identical order and with no extra logic.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class UpdateItemRequestHandler(private val calendarViewModel: CalendarViewModel) :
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
        // targetDate and targetSection go last; since every parameter is a String, the compiler
        // will not catch two swapped arguments.
        calendarViewModel.updateItem(type, uuid, summary, detail, location, startTime, endTime, targetDate, targetSection)
    }
}
