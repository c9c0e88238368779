/*
 * Sets the shared drag offset back to zero without changing the date.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState

/** 拖曳取消：直接歸零。 */
internal class KanbanColumnDragReset(
    private val kanDrag: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        kanDrag.floatValue = 0f
    }
}
