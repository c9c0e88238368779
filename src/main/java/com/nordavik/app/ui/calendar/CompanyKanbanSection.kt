package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

/** 公司欄位：項目 + ToDo。 */
@Composable
internal fun LazyItemScope.CompanyKanbanSection(
    sectionNicknames: Map<String, String>,
    onDateChange: (LocalDate) -> Unit,
    date: LocalDate,
    dayData: DayData?,
    todos: List<TodoItem>,
    onClickItem: (String, Int, WorkItem) -> Unit,
    onLongClickItem: ((String, Int, WorkItem) -> Unit)?,
    onToggleTodo: (Int) -> Unit,
) {
        // The title falls back to the default label when sectionNicknames has no "company" key.
        KanbanColumn(
            sectionNicknames["company"] ?: "💼 公司",
            Color(0xFF2196F3),
            230.dp,
            onDateChange,
            date
        ) {
            // A null dayData or company list draws no items. idx is the item's position in that
            // list, so the third item reports ("company", 2, item). Long-press does nothing when
            // onLongClickItem is null.
            dayData?.company?.forEachIndexed { idx, item ->
                KanbanItem(item, onClick = { onClickItem("company", idx, item) }, onLongClick = { onLongClickItem?.invoke("company", idx, item) })
            }
            // Only exact "company" matches appear, in list order.
            todos.filter { it.section == "company" }.forEach { KanbanTodo(it, onToggleTodo) }
        }
    }
