/*
 * Resets tile swipe state when a drag is cancelled: it clears the dragging flag and drops the
 * accumulated offset without changing the date.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class TileDragCancelAction(
    private val tileDrag: MutableFloatState,
    private val tileDragging: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        tileDragging.value = false
        tileDrag.floatValue = 0f
    }
}
