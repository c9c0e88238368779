/*
 * Text-change handler that copies each new value into the schedule notes edit state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 备注内容变更
internal class DayViewScheduleNotesChange(
    private val scheduleNotesEdit: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        scheduleNotesEdit.value = it
    }
}
