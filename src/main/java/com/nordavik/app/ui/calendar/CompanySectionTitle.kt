package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.app.data.model.WorkItem

internal class CompanySectionTitle(private val sectionNicknames: Map<String, String>, private val filteredCompany: List<WorkItem>, private val colKey: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                345435591,
                changed,
                -1,
                "com.nordavik.app.ui.calendar.DayView.<anonymous>.<anonymous>.<anonymous> (DayView.kt:397)"
            )
        }
        // A nickname stored under "company" replaces the default title.
        val title = sectionNicknames["company"] ?: "\uD83D\uDCBC 公司工作"
        val size = filteredCompany.size
        // Read here so a change in the map recomposes this title.
        val collapsed = com.nordavik.app.ui.calendar.isCollapsed(collapsedSections, colKey)
        // The toggle callback is remembered so it keeps its identity across recompositions.
        composer.startReplaceableGroup(-1441204029)
        var toggle = composer.rememberedValue()
        // Remembered with no keys, so the toggle keeps the colKey and map it was first built with.
        if (toggle === Composer.Empty) {
            toggle = com.nordavik.app.ui.calendar.CompanyCollapseToggle(colKey, collapsedSections)
            composer.updateRememberedValue(toggle)
        }
        composer.endReplaceableGroup()
        com.nordavik.app.ui.calendar.SectionTitle(
            title,
            size,
            collapsed,
            toggle as Function0<Unit>,
            composer,
            3072,
            0x0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
