/*
 * Adds each vertical drag step into shared state, which the drag-end and drag-reset handlers later
 * read and clear.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/** 拖曳追蹤：把每次縱向位移 delta 累加到實時位移狀態。 */
internal class KanbanColumnDragChange(
    private val kanDrag: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Horizontal movement is ignored, and upward drags make the total negative.
        kanDrag.floatValue += dragAmount.y
    }
}
