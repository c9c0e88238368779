package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.nordavik.app.data.model.WorkItem

class PersonalSection(
    private val sectionNicknames: kotlin.collections.Map<kotlin.String, kotlin.String>,
    private val filteredPersonal: kotlin.collections.List<WorkItem>,
    private val sectionKey: kotlin.String,
    private val collapsedSections: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.Boolean>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
      // A nickname stored under "personal" replaces the built-in title. A missing key falls back
      // to it.
      val title = sectionNicknames["personal"] ?: "\ud83c\udfe0 \u4e2a\u4eba\u5de5\u4f5c"
      val size = filteredPersonal.size
      // Reading collapsedSections here makes the title recompose when that map changes.
      val collapsed = isCollapsed(collapsedSections, sectionKey)
      // Created only once, so it keeps the sectionKey and map given on first composition.
      val onToggle = remember { ToggleSectionAction(sectionKey, collapsedSections) }
      SectionTitle(title, size, collapsed, onToggle)
  }
}
