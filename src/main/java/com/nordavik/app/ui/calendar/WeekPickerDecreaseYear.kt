/*
 * Moves the picker's selected year back by one and leaves the selected week unchanged.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

internal class WeekPickerDecreaseYear(
    private val selYear: MutableIntState,
) : () -> Unit {
    override fun invoke() { selYear.intValue = selYear.intValue - 1 }
}
