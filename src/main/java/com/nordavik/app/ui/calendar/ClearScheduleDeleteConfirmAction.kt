/*
 * Closes the pending schedule-delete confirmation by resetting its shared state to null.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import kotlin.Triple

internal class ClearScheduleDeleteConfirmAction(private val scheduleDeleteConfirm: MutableState<Triple<String, Int, String>?>) : () -> Unit {
    override fun invoke() {
        scheduleDeleteConfirm.value = null
    }
}
