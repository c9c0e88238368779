/*
 * A click action that toggles one captured weekday number in the selected set.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class ToggleWeekdayAction(
    private val day: Int,
    private val autoFillWeekdays: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Removes the day if it is already selected and adds it otherwise. With {1, 3}, day 3
        // gives {1} and day 5 gives {1, 3, 5}.
        setAutoFillWeekdays(autoFillWeekdays, if (getAutoFillWeekdays(autoFillWeekdays).contains(day)) getAutoFillWeekdays(autoFillWeekdays) - day else getAutoFillWeekdays(autoFillWeekdays) + day)
    }
}
