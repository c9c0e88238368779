package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

private class KanbanChatItem(
    private val date: LocalDate,
    private val dayData: DayData,
    private val sectionNicknames: Map<String, String>,
    private val onClickItem: (String, Int, WorkItem) -> Unit,
    private val onLongClickItem: ((String, Int, WorkItem) -> Unit)?,
    private val onDateChange: (LocalDate) -> Unit
) : @Composable (LazyItemScope.() -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A nickname stored under "chat" overrides the default title.
        KanbanColumn(
            sectionNicknames["chat"] ?: "💬 聊天",
            Color(0xFF9E9E9E),
            230.dp,
            onDateChange,
            date
        ) {
            // A null chat list leaves the column empty. Callbacks get the "chat" key and the
            // item's index in dayData.chat. Long-click does nothing when no handler is given.
            dayData.chat?.forEachIndexed { index, item ->
                KanbanItem(
                    item,
                    { onClickItem("chat", index, item) },
                    { onLongClickItem?.invoke("chat", index, item) }
                )
            }
        }
    }
}
