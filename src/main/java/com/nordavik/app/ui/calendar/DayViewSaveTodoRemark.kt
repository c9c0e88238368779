package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.TodoItem

// 保存备注
internal class DayViewSaveTodoRemark(
    private val onUpdateTodo: ((Int, String) -> Unit)?,
    private val td: TodoItem,
    private val todoRemarkEdit: MutableState<String>,
    private val todoDetail: MutableState<TodoItem?>
) : () -> Unit {
    override fun invoke() {
        // Skipped when onUpdateTodo is null; the detail is cleared either way.
        onUpdateTodo?.invoke(td.id, todoRemarkEdit.value.trim())
        todoDetail.value = null
    }
}
