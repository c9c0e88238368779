/*
 * Adapts an eight-argument schedule callback into the view model's addSchedule call, then calls
 * triggerScroll on the shared auto-scroll state with "schedule".
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

import com.nordavik.app.viewmodel.CalendarViewModel

private class AddSchedule(
    private val calendarViewModel: CalendarViewModel,
    private val autoScroll: MutableState<Pair<String, Int>>
) : (String, String, String, String, String, String, Int, String) -> Unit {
    override fun invoke(
        date: String,
        section: String,
        title: String,
        start: String,
        end: String,
        loc: String,
        colorIndex: Int,
        endDate: String
    ) {
        // An empty string fills the slot between colorIndex and endDate, because this callback's
        // signature has no value for it.
        calendarViewModel.addSchedule(
            date,
            section,
            title,
            start,
            end,
            loc,
            colorIndex,
            "",
            endDate
        )
        autoScroll.triggerScroll("schedule")
    }
}
