package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.TodoItem

class ConfirmTodoDeleteAction(
    private val t: TodoItem,
    private val todoDeleteConfirm: MutableState<Triple<String, Int, String>?>
) : () -> Unit {
  override operator fun invoke() {
    // Example: a 45-character title keeps its first 30 characters, and a null title gives "". The
    // middle value is always 0.
    todoDeleteConfirm.value = Triple(t.id.toString(), 0, (t.title ?: "").take(30))
  }
}
