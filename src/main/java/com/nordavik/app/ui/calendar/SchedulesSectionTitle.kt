package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.app.data.model.ScheduleEvent

internal class SchedulesSectionTitle(private val schedules: List<ScheduleEvent>, private val colSched: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the composer is skipping and the changed flags allow it, the previous output is
        // kept and nothing below runs.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Trace start and end are each guarded by the same check, so they stay paired.
        if (isTraceInProgress()) {
            traceEventStart(
                -2033902013,
                changed,
                -1,
                "com.nordavik.app.ui.calendar.DayView.<anonymous>.<anonymous>.<anonymous> (DayView.kt:532)"
            )
        }
        val size = schedules.size
        val collapsed = com.nordavik.app.ui.calendar.isCollapsed(collapsedSections, colSched)
        // The toggle callback is remembered so it keeps its identity across recompositions.
        composer.startReplaceableGroup(-1440919003)
        var toggle = composer.rememberedValue()
        // Remembered with no keys, so the toggle keeps the colSched and map it was built with on
        // first composition.
        if (toggle === Composer.Empty) {
            toggle = com.nordavik.app.ui.calendar.SchedulesCollapseToggle(colSched, collapsedSections)
            composer.updateRememberedValue(toggle)
        }
        composer.endReplaceableGroup()
        com.nordavik.app.ui.calendar.SectionTitle(
            "\uD83D\uDCC5 日程",
            size,
            collapsed,
            toggle as Function0<Unit>,
            composer,
            3078,
            0x0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
