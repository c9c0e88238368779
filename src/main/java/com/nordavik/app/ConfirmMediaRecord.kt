/*
 * Passes the confirmed text, date, section and start time to the view model, then calls
 * triggerScroll on the shared scroll state with "top".
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

import com.nordavik.app.viewmodel.CalendarViewModel

private class ConfirmMediaRecord(
    private val calendarViewModel: CalendarViewModel,
    private val autoScroll: MutableState<Pair<String, Int>>
) : (String, String, String, String) -> Unit {
    override fun invoke(text: String, date: String, section: String, startTime: String) {
        calendarViewModel.confirmMediaRecord(text, date, section, startTime)
        autoScroll.triggerScroll("top")
    }
}
