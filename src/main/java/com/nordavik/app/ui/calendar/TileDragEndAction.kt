/*
 * Finishes a horizontal tile swipe. It clears the dragging flag, may move to an adjacent day based
 * on the accumulated offset, and then zeroes that offset for the next drag.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class TileDragEndAction(
    private val tileDrag: MutableFloatState,
    private val tileDragging: MutableState<Boolean>,
    private val onDateChange: ((LocalDate) -> Unit)?,
    private val date: LocalDate
) : () -> Unit {
    override fun invoke() {
        tileDragging.value = false
        // With no callback, the swipe changes nothing. The thresholds are strict: an offset of 200
        // moves back one day, while exactly 150 or -150 stays on the same date.
        if (onDateChange != null) {
            // Swiping right goes to the previous day, swiping left to the next one
            if (tileDrag.floatValue > 150f) onDateChange(date.minusDays(1))
            else if (tileDrag.floatValue < -150f) onDateChange(date.plusDays(1))
        }
        // The reset must come after the comparisons, because they read this offset.
        tileDrag.floatValue = 0f
    }
}
