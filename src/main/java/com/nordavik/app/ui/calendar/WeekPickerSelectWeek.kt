/*
 * When clicked, stores the fixed week number w as the picker's selected week.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

internal class WeekPickerSelectWeek(
    private val w: Int,
    private val selWeek: MutableIntState,
) : () -> Unit {
    override fun invoke() { selWeek.intValue = w }
}
