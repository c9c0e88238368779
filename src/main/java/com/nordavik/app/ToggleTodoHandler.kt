package com.nordavik.app

import com.nordavik.app.viewmodel.CalendarViewModel

class ToggleTodoHandler(private val calendarViewModel: CalendarViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        calendarViewModel.toggleTodo(index)
    }
}
