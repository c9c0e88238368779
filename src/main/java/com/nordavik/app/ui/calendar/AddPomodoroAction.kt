package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.TodoItem

class AddPomodoroAction(
    private val onAddPomodoro: kotlin.Function2<kotlin.Int, kotlin.Int, kotlin.Unit>?,
    private val t: TodoItem
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    onAddPomodoro?.invoke(t.id, 25)
  }
}
