/*
 * Delete handler that passes the event's id to onDeleteSchedule; with no callback given, invoking
 * it does nothing.
 */
package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.ScheduleEvent

internal class ScheduleDeleteAction(private val onDeleteSchedule: ((Int) -> Unit)?, private val e: ScheduleEvent) : Function0<Unit> {
    override fun invoke() {
        onDeleteSchedule?.invoke(e.id)
    }
}
