package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.nordavik.app.data.model.WorkItem

class PersonalSection(
    private val sectionNicknames: kotlin.collections.Map<kotlin.String, kotlin.String>,
    private val filteredPersonal: kotlin.collections.List<WorkItem>,
    private val colKey2: kotlin.String,
    private val collapsedSections: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.Boolean>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(p1: androidx.compose.foundation.lazy.LazyItemScope) {
      // A nickname stored under "personal" replaces the built-in title. A missing key falls back
      // to it.
      val title = sectionNicknames["personal"] ?: "\ud83c\udfe0 \u4e2a\u4eba\u5de5\u4f5c"
      val size = filteredPersonal.size
      // Reading collapsedSections here makes the title recompose when that map changes.
      val collapsed = isCollapsed(collapsedSections, colKey2)
      // Created only once, so it keeps the colKey2 and map given on first composition.
      val onToggle = remember { ToggleSectionAction(colKey2, collapsedSections) }
      SectionTitle(title, size, collapsed, onToggle)
  }
}
