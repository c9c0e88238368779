package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class DeleteTodoAction(
    private val onDeleteTodo: kotlin.Function1<kotlin.Int, kotlin.Unit>?,
    private val t: TodoItem
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    onDeleteTodo?.invoke(t.id)
  }
}
