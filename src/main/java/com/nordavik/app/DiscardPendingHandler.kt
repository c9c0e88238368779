/*
 * Discards pending items by id through CalendarViewModel.discardPendingItems, using the calendar
 * state's selected date as read at the moment of each call.
 */
package com.nordavik.app

import androidx.compose.runtime.State
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

class DiscardPendingHandler(private val calendarViewModel: CalendarViewModel, private val calendarState: State<CalendarUiState>) : (List<String>) -> Unit {
    override fun invoke(ids: List<String>) {
        calendarViewModel.discardPendingItems(calendarState.value.selectedDate, ids)
    }
}
