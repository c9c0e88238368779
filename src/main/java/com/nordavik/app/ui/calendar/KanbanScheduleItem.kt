/*
 * Renders a day's schedule events as a lazy-list column with one KanbanSchedule per event, in list
 * order.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.ScheduleEvent
import java.time.LocalDate

@Composable
internal fun LazyItemScope.KanbanScheduleItem(
    date: LocalDate,
    schedules: List<ScheduleEvent>,
    onDateChange: (LocalDate) -> Unit
) {
        // Unlike the chat and personal columns, this title never reads section nicknames.
        KanbanColumn(
            "📅 日程",
            Color(0xFF5C6BC0),
            230.dp,
            onDateChange,
            date
        ) {
            // An empty list gives an empty column.
            for (schedule in schedules) {
                KanbanSchedule(schedule)
            }
        }
    }
