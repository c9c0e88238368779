/*
 * Runs on each drag step, marking a drag in progress and adding the step to the shared offset that
 * the end and cancel handlers read and reset.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class WeekDragChange(
    private val isDragging: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        isDragging.value = true
        // Signed deltas add up, e.g. +80 then +90 gives 170, which passes the end handler's 150
        // threshold.
        dragOffset.floatValue = dragOffset.floatValue + dragAmount
    }
}
