/*
 * Text-change callback that stores each new start date as typed. Blank handling and trimming
 * happen on submit.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class DayViewScheduleStartDateChanged(
    private val scheduleStartDate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        scheduleStartDate.value = it
    }
}
