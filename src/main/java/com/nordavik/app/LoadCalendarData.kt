package com.nordavik.app

import androidx.compose.runtime.State

import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

internal suspend fun loadCalendarData(
    calendarViewModel: CalendarViewModel,
    calendarState: State<CalendarUiState>
) {
    // Only loadTodos receives the extra true argument, and loadPendingAll below takes no date.
    calendarViewModel.loadTodos(calendarState.value.selectedDate, true)
    calendarViewModel.loadSchedules(calendarState.value.selectedDate)
    calendarViewModel.loadPomodoroToday(calendarState.value.selectedDate)
    calendarViewModel.loadPendingItems(calendarState.value.selectedDate)
    calendarViewModel.loadPendingAll()
}
