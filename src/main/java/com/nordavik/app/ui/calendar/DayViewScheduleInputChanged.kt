/*
 * Text-change callback that stores each new schedule input as typed. Trimming is left to
 * submission.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class DayViewScheduleInputChanged(
    private val scheduleInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        scheduleInput.value = it
    }
}
