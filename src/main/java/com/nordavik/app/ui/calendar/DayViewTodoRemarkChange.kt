package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 备注内容变更
internal class DayViewTodoRemarkChange(
    private val todoRemarkEdit: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stores the raw input; trimming happens only on save.
        todoRemarkEdit.value = it
    }
}
