/*
 * Passes pending-item selections to CalendarViewModel.confirmPendingItems for the calendar's
 * selected date.
 */
package com.nordavik.app

import androidx.compose.runtime.State
import com.nordavik.app.data.model.PendingItem
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

class ConfirmPendingHandler(private val calendarViewModel: CalendarViewModel, private val calendarState: State<CalendarUiState>) : (List<Triple<PendingItem, Boolean, String>>) -> Unit {
    override fun invoke(sel: List<Triple<PendingItem, Boolean, String>>) {
        // selectedDate is read from the state on every call, not at construction, so it follows
        // later date changes.
        calendarViewModel.confirmPendingItems(calendarState.value.selectedDate, sel)
    }
}
