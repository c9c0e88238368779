package com.nordavik.app.ui.calendar

import androidx.compose.runtime.snapshots.SnapshotStateMap

class ToggleSectionAction(
    private val sectionKey: String,
    private val collapsedSections: SnapshotStateMap<String, Boolean>
) : () -> Unit {
  /**
   * Flips the entry for sectionKey in the shared map, which every section reading that key observes.
   */
  override operator fun invoke() {
    toggleCollapse(collapsedSections, sectionKey)
  }
}
