package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class DayViewScheduleInputChanged(
    private val scheduleInput: MutableState<String>
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        // Stores the raw text; trimming and the blank check happen on add.
        scheduleInput.value = it
    }
}
