/*
 * Click handler for the schedules header that flips the collapsed flag stored under colSched via
 * toggleCollapse.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class SchedulesCollapseToggle(private val colSched: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        toggleCollapse(collapsedSections, colSched)
    }
}
