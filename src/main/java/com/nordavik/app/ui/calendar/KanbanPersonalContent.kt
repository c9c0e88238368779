package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.WorkItem

/** 個人欄位內容：項目 + ToDo。 */
@Composable
internal fun ColumnScope.KanbanPersonalContent(
    dayData: DayData?,
    todos: List<TodoItem>,
    onClickItem: (String, Int, WorkItem) -> Unit,
    onLongClickItem: ((String, Int, WorkItem) -> Unit)?,
    onToggleTodo: (Int) -> Unit,
) {
        // A null dayData draws nothing. idx is the position in the personal list and goes with the
        // "personal" key to the click callbacks. Long-press is a no-op when onLongClickItem is
        // null.
        dayData?.personal?.forEachIndexed { idx, item ->
            KanbanItem(item, onClick = { onClickItem("personal", idx, item) }, onLongClick = { onLongClickItem?.invoke("personal", idx, item) })
        }
        todos.filter { it.section == "personal" }.forEach { KanbanTodo(it, onToggleTodo) }
    }
