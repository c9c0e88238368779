package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class ToggleTodoAction(
    private val onToggleTodo: kotlin.Function1<kotlin.Int, kotlin.Unit>?,
    private val t: TodoItem
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    onToggleTodo?.invoke(t.id)
  }
}
