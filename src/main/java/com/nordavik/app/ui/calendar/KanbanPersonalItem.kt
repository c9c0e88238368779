package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

/**
 * One lazy-list item showing the personal column for a date; it uses the same 230.dp width as the
 * schedule and chat columns.
 */
private class KanbanPersonalItem(
    private val date: LocalDate,
    private val dayData: DayData,
    private val todos: List<TodoItem>,
    private val sectionNicknames: Map<String, String>,
    private val onClickItem: (String, Int, WorkItem) -> Unit,
    private val onLongClickItem: ((String, Int, WorkItem) -> Unit)?,
    private val onToggleTodo: (Int) -> Unit,
    private val onDateChange: (LocalDate) -> Unit
) : @Composable (LazyItemScope.() -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A nickname stored under "personal" replaces the default title; with none, the built-in
        // label is used.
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
}
