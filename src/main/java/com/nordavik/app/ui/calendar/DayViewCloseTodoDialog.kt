package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 关闭弹窗
internal class DayViewCloseTodoDialog(
    private val showTodoDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Hides the dialog only. Typed fields stay until the next open resets them.
        showTodoDialog.value = false
    }
}
