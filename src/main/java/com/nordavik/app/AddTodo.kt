package com.nordavik.app

import androidx.compose.runtime.MutableState

import com.nordavik.app.viewmodel.CalendarViewModel

private class AddTodo(
    private val calendarViewModel: CalendarViewModel,
    private val autoScroll: MutableState<Pair<String, Int>>
) : (String, String, String, String) -> Unit {
    override fun invoke(date: String, section: String, title: String, dueDate: String) {
        // Priority is always "medium"; callers of this adapter cannot choose it.
        calendarViewModel.addTodo(
            date,
            section,
            title,
            "medium",
            dueDate
        )
        autoScroll.triggerScroll("todo")
    }
}
