package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.TodoItem

class OpenTodoDetailAction(
    private val t: TodoItem,
    private val todoDetail: MutableState<TodoItem?>,
    private val todoRemarkEdit: MutableState<String>
) : () -> Unit {
  /**
   * Sets the detail first, then the remark edit. A null remark becomes an empty string.
   */
  override operator fun invoke() {
    todoDetail.value = t
      todoRemarkEdit.value = t.remark ?: ""
  }
}
