/*
 * Composable lazy-list item for one schedule event that builds its delete, detail-open and
 * delete-confirm handlers and passes them with the event to ScheduleItemRow.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.ScheduleEvent

internal class ScheduleItemSlot(
    private val e: ScheduleEvent,
    private val onDeleteSchedule: ((Int) -> Unit)?,
    private val scheduleDetail: MutableState<ScheduleEvent?>,
    private val scheduleNotesEdit: MutableState<String>,
    private val scheduleDeleteConfirm: MutableState<Triple<String, Int, String>?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Keyed on both the callback and the event, so a new onDeleteSchedule from the caller
        // replaces the remembered action.
        val deleteAction = remember(onDeleteSchedule, e) { ScheduleDeleteAction(onDeleteSchedule, e) }
        // Keyed only on e, so the state holders captured at first composition stay in use while
        // the event compares equal.
        val detailOpen = remember(e) { ScheduleDetailOpen(e, scheduleDetail, scheduleNotesEdit) }
        val confirmOpen = remember(e) { ScheduleDeleteConfirmOpen(e, scheduleDeleteConfirm) }
        ScheduleItemRow(e, deleteAction, detailOpen, confirmOpen)
    }
}
