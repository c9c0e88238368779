/*
 * Resets the shared drag state when a drag is cancelled, clearing the flag and zeroing the offset
 * without changing the week.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class WeekDragCancel(
    private val isDragging: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        isDragging.value = false
        dragOffset.floatValue = 0f
    }
}
