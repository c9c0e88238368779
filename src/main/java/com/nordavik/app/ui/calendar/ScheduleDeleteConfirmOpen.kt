/*
 * Click handler that opens the schedule delete confirmation by storing the event id as text, a
 * fixed 0 and a title preview.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.ScheduleEvent

internal class ScheduleDeleteConfirmOpen(private val e: ScheduleEvent, private val scheduleDeleteConfirm: MutableState<Triple<String, Int, String>?>) : Function0<Unit> {
    override fun invoke() {
        // A null title becomes empty, and a 45-character title keeps only its first 30 characters.
        scheduleDeleteConfirm.value = Triple(e.id.toString(), 0, (e.title ?: "").take(30))
    }
}
