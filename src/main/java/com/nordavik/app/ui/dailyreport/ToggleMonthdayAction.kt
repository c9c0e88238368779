/*
 * A click action that toggles one captured month day in the selected set.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class ToggleMonthdayAction(
    private val day: Int,
    private val autoFillMonthdays: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Removes the day if it is present and adds it otherwise. With {1, 15}, day 15 gives {1}
        // and day 3 gives {1, 3, 15}.
        setAutoFillMonthdays(autoFillMonthdays, if (getAutoFillMonthdays(autoFillMonthdays).contains(day)) getAutoFillMonthdays(autoFillMonthdays) - day else getAutoFillMonthdays(autoFillMonthdays) + day)
    }
}
