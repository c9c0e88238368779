/*
 * Click handler that flips the collapsed flag stored under colTodo in the shared section map via
 * toggleCollapse.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class TodoCollapseToggle(private val colTodo: String, private val collapsedSections: SnapshotStateMap<String, Boolean>) : Function0<Unit> {
    override fun invoke() {
        toggleCollapse(collapsedSections, colTodo)
    }
}
