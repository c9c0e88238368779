package com.nordavik.app.ui.calendar

class ToggleSectionAction(
    private val sectionKey: kotlin.String,
    private val collapsedSections: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.Boolean>
) : kotlin.Function0<kotlin.Unit> {
  /**
   * Flips the entry for sectionKey in the shared map, which every section reading that key observes.
   */
  override operator fun invoke() {
    toggleCollapse(collapsedSections, sectionKey)
  }
}
