/*
 * Renders one day's personal column in a lazy list by wrapping KanbanPersonalContent in a
 * KanbanColumn that receives the date and the date-change callback.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

@Composable
internal fun LazyItemScope.KanbanPersonalItem(
    date: LocalDate,
    dayData: DayData,
    todos: List<TodoItem>,
    sectionNicknames: Map<String, String>,
    onClickItem: (String, Int, WorkItem) -> Unit,
    onLongClickItem: ((String, Int, WorkItem) -> Unit)?,
    onToggleTodo: (Int) -> Unit,
    onDateChange: (LocalDate) -> Unit
) {
        // The title is the "personal" nickname when one is set, otherwise the default label.
        KanbanColumn(
            sectionNicknames["personal"] ?: "🏠 个人",
            Color(0xFF9C27B0),
            230.dp,
            onDateChange,
            date
        ) {
            KanbanPersonalContent(dayData, todos, onClickItem, onLongClickItem, onToggleTodo)
        }
    }
