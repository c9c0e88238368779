package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class OpenTodoDetailAction(
    private val t: TodoItem,
    private val todoDetail: androidx.compose.runtime.MutableState<TodoItem?>,
    private val todoRemarkEdit: androidx.compose.runtime.MutableState<kotlin.String>
) : kotlin.Function0<kotlin.Unit> {
  /**
   * Sets the detail first, then the remark edit. A null remark becomes an empty string.
   */
  override operator fun invoke() {
    todoDetail.value = t
      todoRemarkEdit.value = t.remark ?: ""
  }
}
