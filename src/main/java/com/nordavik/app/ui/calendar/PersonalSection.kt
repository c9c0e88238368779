/*
 * Composable header for the personal work list inside a lazy list: it picks a title, counts
 * filteredPersonal and reads the collapsed flag for sectionKey from the shared map. It passes
 * these, together with a remembered toggle handler, to SectionTitle.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.WorkItem

class PersonalSection(
    private val sectionNicknames: Map<String, String>,
    private val filteredPersonal: List<WorkItem>,
    private val sectionKey: String,
    private val collapsedSections: SnapshotStateMap<String, Boolean>
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope) {
      // A "personal" entry in sectionNicknames replaces the built-in title; when there is no such
      // entry, the fixed default string is used.
      val title = sectionNicknames["personal"] ?: "\ud83c\udfe0 \u4e2a\u4eba\u5de5\u4f5c"
      val size = filteredPersonal.size
      val collapsed = isCollapsed(collapsedSections, sectionKey)
      // Created only once, so it keeps the sectionKey and map given on first composition.
      val onToggle = remember { ToggleSectionAction(sectionKey, collapsedSections) }
      SectionTitle(title, size, collapsed, onToggle)
  }
}
