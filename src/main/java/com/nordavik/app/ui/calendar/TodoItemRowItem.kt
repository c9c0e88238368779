package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.nordavik.app.data.model.TodoItem

class TodoItemRowItem(
    private val t: TodoItem,
    private val onToggleTodo: ((Int) -> Unit)?,
    private val onDeleteTodo: ((Int) -> Unit)?,
    private val onAddPomodoro: ((Int, Int) -> Unit)?,
    private val todoDetail: MutableState<TodoItem?>,
    private val todoRemarkEdit: MutableState<String>,
    private val todoDeleteConfirm: MutableState<Triple<String, Int, String>?>
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope) {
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
