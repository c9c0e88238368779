/*
 * Composable lazy-list item that draws the schedules section header with a fixed title, the number
 * of schedules and a collapse toggle for colSched.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.ScheduleEvent

internal class SchedulesSectionTitle(private val schedules: List<ScheduleEvent>, private val colSched: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val size = schedules.size
        val collapsed = isCollapsed(collapsedSections, colSched)
        // remember has no keys, so this toggle is built once and reused across recompositions.
        val toggle = remember { SchedulesCollapseToggle(colSched, collapsedSections) }
        // Unlike the company header, this title has no nickname override.
        SectionTitle("\uD83D\uDCC5 日程", size, collapsed, toggle)
    }
}
