package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.nordavik.app.data.model.TodoItem

class TodoItemRowItem(
    private val t: TodoItem,
    private val onToggleTodo: kotlin.Function1<kotlin.Int, kotlin.Unit>?,
    private val onDeleteTodo: kotlin.Function1<kotlin.Int, kotlin.Unit>?,
    private val onAddPomodoro: kotlin.Function2<kotlin.Int, kotlin.Int, kotlin.Unit>?,
    private val todoDetail: androidx.compose.runtime.MutableState<TodoItem?>,
    private val todoRemarkEdit: androidx.compose.runtime.MutableState<kotlin.String>,
    private val todoDeleteConfirm: androidx.compose.runtime.MutableState<Triple<kotlin.String, kotlin.Int, String>?>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
      // Each callback is kept in the composition and rebuilt only when its inputs change
      val onToggle = remember(onToggleTodo, t) { ToggleTodoAction(onToggleTodo, t) }
      val onDelete = remember(onDeleteTodo, t) { DeleteTodoAction(onDeleteTodo, t) }
      val onPomodoro = remember(onAddPomodoro, t) { AddPomodoroAction(onAddPomodoro, t) }
      // Depends only on t. The dialog state holders are taken from the build made after the last
      // change of t.
      val onDetail = remember(t) { OpenTodoDetailAction(t, todoDetail, todoRemarkEdit) }
      val onConfirmDelete = remember(t) { ConfirmTodoDeleteAction(t, todoDeleteConfirm) }
      TodoItemRow(t, onToggle, onDelete, onPomodoro, onDetail, onConfirmDelete)
  }
}
