package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class ConfirmTodoDeleteAction(
    private val t: TodoItem,
    private val todoDeleteConfirm: androidx.compose.runtime.MutableState<Triple<kotlin.String, kotlin.Int, String>?>
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    // Example: a 45-character title keeps its first 30 characters, and a null title gives "". The
    // middle value is always 0.
    todoDeleteConfirm.value = Triple(t.id.toString(), 0, (t.title ?: "").take(30))
  }
}
