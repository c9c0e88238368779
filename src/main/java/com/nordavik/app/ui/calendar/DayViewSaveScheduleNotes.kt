/*
 * Saves the edited schedule notes under the event's id, then closes the detail view.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.ScheduleEvent

// 保存备注
internal class DayViewSaveScheduleNotes(
    private val onUpdateSchedule: ((Int, String) -> Unit)?,
    private val schedule: ScheduleEvent,
    private val scheduleNotesEdit: MutableState<String>,
    private val scheduleDetail: MutableState<ScheduleEvent?>
) : () -> Unit {
    override fun invoke() {
        // The notes are trimmed. If the callback is null, nothing is saved, but the detail still
        // closes.
        onUpdateSchedule?.invoke(schedule.id, scheduleNotesEdit.value.trim())
        scheduleDetail.value = null
    }
}
