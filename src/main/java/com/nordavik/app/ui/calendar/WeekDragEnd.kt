package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class WeekDragEnd(
    private val onWeekChange: (Int, Int) -> Unit,
    private val year: Int,
    private val weekOfYear: Int,
    private val isDragging: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Cleared before the callback so dragging has already ended when onWeekChange runs.
        isDragging.value = false
        // A drag beyond 150px to the right goes back a week, to the left goes forward a week
        if (dragOffset.floatValue > 150f) onWeekChange(year, weekOfYear - 1)
        else if (dragOffset.floatValue < -150f) onWeekChange(year, weekOfYear + 1)
        // Reset after the threshold check, so the next drag starts from zero.
        dragOffset.floatValue = 0f
    }
}
