package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.TodoItem

// 关闭待办详情弹窗
internal class DayViewCloseTodoDetail(
    private val todoDetail: MutableState<TodoItem?>
) : () -> Unit {
    override fun invoke() {
        // Clearing the detail hides it without saving the remark edit.
        todoDetail.value = null
    }
}
