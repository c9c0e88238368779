/*
 * Tracks a tile swipe in progress by marking it as dragging and adding up horizontal movement into
 * tileDrag, while ignoring vertical movement.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class TileDragMoveAction(
    private val tileDrag: MutableFloatState,
    private val tileDragging: MutableState<Boolean>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        tileDragging.value = true
        // Each move adds its x delta, so moves of 80 and then 90 reach 170, which is past the 150
        // threshold that TileDragEndAction checks.
        tileDrag.floatValue += dragAmount.x
    }
}
