package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 待办内容变更
internal class DayViewTodoInputChange(
    private val todoInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        todoInput.value = it
    }
}
