package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class AddPomodoroAction(
    private val onAddPomodoro: ((Int, Int) -> Unit)?,
    private val t: TodoItem
) : () -> Unit {
  override operator fun invoke() {
    onAddPomodoro?.invoke(t.id, 25)
  }
}
