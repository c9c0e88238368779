package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 待办日期变更
internal class DayViewTodoDateChange(
    private val todoDate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The date is kept as typed text, with no parsing or validation here.
        todoDate.value = it
    }
}
