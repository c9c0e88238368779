package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.nordavik.app.data.model.TodoItem

@Composable
fun LazyItemScope.TodoItemEntry(
    todo: TodoItem,
    onToggleTodo: ((Int) -> Unit)?,
    onDeleteTodo: ((Int) -> Unit)?,
    onAddPomodoro: ((Int, Int) -> Unit)?,
    todoDetail: MutableState<TodoItem>,
    todoRemarkEdit: MutableState<String>,
    todoDeleteConfirm: MutableState<Triple<String, Int, String>>
) {
    com.nordavik.app.ui.calendar.TodoItemRow(
        todo = todo,
        onToggle = remember(onToggleTodo, todo) { { onToggleTodo?.invoke(todo.id) } },
        onDelete = remember(onDeleteTodo, todo) { { onDeleteTodo?.invoke(todo.id) } },
        onPomodoro = remember(onAddPomodoro, todo) { { onAddPomodoro?.invoke(todo.id, 25) } },
        onDetailClick = remember(todo) {
            {
                todoDetail.value = todo
                // A null remark starts the editor empty.
                todoRemarkEdit.value = todo.remark ?: ""
            }
        },
        onDeleteClick = remember(todo) {
            {
                // Holds the id as text, then 0, then at most the first 30 characters of the title,
                // which is empty when null.
                todoDeleteConfirm.value = Triple(todo.id.toString(), 0, (todo.title ?: "").take(30))
            }
        }
    )
}
