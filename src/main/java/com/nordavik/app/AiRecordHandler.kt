/*
 * Forwards text, date, start time and section to CalendarViewModel.aiRecord, always inserting the
 * constant true as its second argument.
 */
package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class AiRecordHandler(private val calendarViewModel: CalendarViewModel) : (String, String, String, String) -> Unit {
    override fun invoke(text: String, date: String, startTime: String, section: String) {
        calendarViewModel.aiRecord(text, true, date, startTime, section)
    }
}
