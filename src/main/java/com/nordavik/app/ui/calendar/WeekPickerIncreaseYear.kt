/*
 * Moves the picker's selected year forward by one and leaves the selected week unchanged.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

internal class WeekPickerIncreaseYear(
    private val selYear: MutableIntState,
) : () -> Unit {
    override fun invoke() { selYear.intValue = selYear.intValue + 1 }
}
