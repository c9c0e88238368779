package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class DayViewScheduleStartDateChanged(
    private val scheduleStartDate: MutableState<String>
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        // Stores the raw text; a blank value later falls back to the shown day.
        scheduleStartDate.value = it
    }
}
