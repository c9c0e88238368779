package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class ToggleTodoAction(
    private val onToggleTodo: ((Int) -> Unit)?,
    private val t: TodoItem
) : () -> Unit {
  override operator fun invoke() {
    onToggleTodo?.invoke(t.id)
  }
}
