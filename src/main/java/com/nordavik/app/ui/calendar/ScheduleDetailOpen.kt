/*
 * Click handler that opens the detail view for one schedule event and seeds the notes editor with
 * that event's notes.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.ScheduleEvent

internal class ScheduleDetailOpen(
    private val e: ScheduleEvent,
    private val scheduleDetail: MutableState<ScheduleEvent?>,
    private val scheduleNotesEdit: MutableState<String>
) :
    Function0<Unit> {
    override fun invoke() {
        scheduleDetail.value = e
        // Resetting to "" when notes are null keeps text from a previously opened event out of the
        // editor.
        scheduleNotesEdit.value = e.notes ?: ""
    }
}
