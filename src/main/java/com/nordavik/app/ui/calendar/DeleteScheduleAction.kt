/*
 * Deletes a schedule by its parsed id, then closes the delete confirmation.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import kotlin.Triple

internal class DeleteScheduleAction(
    private val idStr: String,
    private val onDeleteSchedule: ((Int) -> Unit)?,
    private val scheduleDeleteConfirm: MutableState<Triple<String, Int, String>?>
) : () -> Unit {
    override fun invoke() {
        // A non-numeric id such as "abc" skips the callback, but the confirmation still closes.
        val id = idStr.toIntOrNull()
        if (id != null) onDeleteSchedule?.invoke(id)
        scheduleDeleteConfirm.value = null
    }
}
