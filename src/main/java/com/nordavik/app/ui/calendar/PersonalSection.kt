package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.app.data.model.WorkItem

class PersonalSection(
    private val sectionNicknames: kotlin.collections.Map<kotlin.String, kotlin.String>,
    private val filteredPersonal: kotlin.collections.List<WorkItem>,
    private val colKey2: kotlin.String,
    private val collapsedSections: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.Boolean>
) : kotlin.Function3<androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, kotlin.Int, kotlin.Unit> {
  override operator fun invoke(
    p1: androidx.compose.foundation.lazy.LazyItemScope,
    p2: androidx.compose.runtime.Composer,
    p3: kotlin.Int
  ) {
      // When the flags in p3 report no change and the composer allows skipping, the previous title
      // is kept.
      if ((p3 and 0x51) == 16 && p2.skipping) {
      p2.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
          traceEventStart(1893637695, p3, -1, "com.nordavik.app.ui.calendar.DayView.<anonymous>.<anonymous>.<anonymous> (DayView.kt:451)")
        }
      // A nickname stored under "personal" replaces the built-in title. A missing key falls back
      // to it.
      val title = sectionNicknames["personal"] ?: "\ud83c\udfe0 \u4e2a\u4eba\u5de5\u4f5c"
      val size = filteredPersonal.size
      // Reading collapsedSections here makes the title recompose when that map changes.
      val collapsed = isCollapsed(collapsedSections, colKey2)
      // The toggle callback is created once and kept in the composition
      p2.startReplaceableGroup(-1441086076)
      var onToggle = p2.rememberedValue()
      if (onToggle === Composer.Empty) {
        // Created only once, so it keeps the colKey2 and map given on first composition.
        onToggle = ToggleSectionAction(colKey2, collapsedSections)
        p2.updateRememberedValue(onToggle)
      }
      p2.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      SectionTitle(title, size, collapsed, onToggle as () -> kotlin.Unit, p2, 3072, 0)
      if (isTraceInProgress()) {
          traceEventEnd()
        }
    }
  }
}
