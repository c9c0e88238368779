package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class DeleteTodoAction(
    private val onDeleteTodo: ((Int) -> Unit)?,
    private val t: TodoItem
) : () -> Unit {
  override operator fun invoke() {
    onDeleteTodo?.invoke(t.id)
  }
}
