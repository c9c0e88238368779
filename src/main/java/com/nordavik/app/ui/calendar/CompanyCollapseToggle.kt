/*
 * Click handler that flips the collapsed flag stored under colKey in the shared section map via
 * toggleCollapse.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class CompanyCollapseToggle(private val colKey: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) : Function0<Unit> {
    override fun invoke() {
        toggleCollapse(collapsedSections, colKey)
    }
}
