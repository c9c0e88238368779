/*
 * Renders one day's chat entries as a lazy-list column. It passes a title, colour, width, the date
 * and the date-change callback to KanbanColumn, and adds one KanbanItem per entry.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate

@Composable
internal fun LazyItemScope.KanbanChatItem(
    date: LocalDate,
    dayData: DayData,
    sectionNicknames: Map<String, String>,
    onClickItem: (String, Int, WorkItem) -> Unit,
    onLongClickItem: ((String, Int, WorkItem) -> Unit)?,
    onDateChange: (LocalDate) -> Unit
) {
        // The title is the "chat" nickname when one is set, otherwise the default label.
        KanbanColumn(
            sectionNicknames["chat"] ?: "💬 聊天",
            Color(0xFF9E9E9E),
            230.dp,
            onDateChange,
            date
        ) {
            // A null chat list leaves the column empty. Clicks report section "chat" with the
            // entry's index, and a null long-click handler makes long presses do nothing.
            dayData.chat?.forEachIndexed { index, item ->
                KanbanItem(
                    item,
                    { onClickItem("chat", index, item) },
                    { onLongClickItem?.invoke("chat", index, item) }
                )
            }
        }
    }
