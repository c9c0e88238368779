package com.nordavik.app.ui.calendar

import androidx.compose.foundation.text.KeyboardActionScope

// 键盘动作提交待办
internal class DayViewTodoImeAction(
    private val submitTodo: () -> Unit
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // The IME action submits directly, and the keyboard scope is not used.
        submitTodo()
    }
}
