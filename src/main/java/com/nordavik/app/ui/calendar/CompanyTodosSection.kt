package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.app.data.model.TodoItem

class CompanyTodosSection(
    private val companyTodos: kotlin.collections.List<TodoItem>,
    private val colTodo: kotlin.String,
    private val collapsedSections: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.Boolean>
) : kotlin.Function3<androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, kotlin.Int, kotlin.Unit> {
  override operator fun invoke(
    p1: androidx.compose.foundation.lazy.LazyItemScope,
    p2: androidx.compose.runtime.Composer,
    p3: kotlin.Int
  ) {
      // When the flags in p3 report no change and the composer allows skipping, the previous
      // output is kept and nothing below runs.
      if ((p3 and 0x51) == 16 && p2.skipping) {
      p2.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
          traceEventStart(728038974, p3, -1, "com.nordavik.app.ui.calendar.DayView.<anonymous>.<anonymous>.<anonymous> (DayView.kt:429)")
        }
      val size = companyTodos.size
      // Reading collapsedSections during composition makes this title recompose when that map
      // changes.
      val collapsed = isCollapsed(collapsedSections, colTodo)
      // The toggle callback is created once and kept in the composition
      p2.startReplaceableGroup(-1441129212)
      var onToggle = p2.rememberedValue()
      if (onToggle === Composer.Empty) {
        // Built only on first composition, so it keeps the colTodo and map passed at that time.
        onToggle = ToggleSectionAction(colTodo, collapsedSections)
        p2.updateRememberedValue(onToggle)
      }
      p2.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      SectionTitle("\ud83d\udccb \u516c\u53f8\u5f85\u529e", size, collapsed, onToggle as () -> kotlin.Unit, p2, 3078, 0)
      if (isTraceInProgress()) {
          traceEventEnd()
        }
    }
  }
}
