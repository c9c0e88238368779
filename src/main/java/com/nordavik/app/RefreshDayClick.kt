package com.nordavik.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

private class RefreshDayClick(
    private val calendarViewModel: CalendarViewModel,
    private val dayIsRefreshing: MutableState<Boolean>,
    private val calendarState: State<CalendarUiState>
) : () -> Unit {
    override fun invoke() {
        // Clicks do nothing while the flag is true. ClearDayRefreshing is handed to
        // refreshDayForce as the callback that sets the flag back to false.
        if (!dayIsRefreshing.value) {
            dayIsRefreshing.value = true
            calendarViewModel.refreshDayForce(
                calendarState.value.selectedDate,
                ClearDayRefreshing(dayIsRefreshing)
            )
            calendarViewModel.loadTodos(calendarState.value.selectedDate)
            calendarViewModel.loadSchedules(calendarState.value.selectedDate)
            calendarViewModel.loadTodoOverview()
        }
    }
}
