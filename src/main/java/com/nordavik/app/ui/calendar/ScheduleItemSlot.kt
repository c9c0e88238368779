package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.nordavik.app.data.model.ScheduleEvent

internal class ScheduleItemSlot(
    private val e: ScheduleEvent,
    private val onDeleteSchedule: ((Int) -> Unit)?,
    private val scheduleDetail: MutableState<ScheduleEvent?>,
    private val scheduleNotesEdit: MutableState<String>,
    private val scheduleDeleteConfirm: MutableState<Triple<String, Int, String>?>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the composer is skipping and the changed flags allow it, the row is not rebuilt.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                938456202,
                changed,
                -1,
                "com.nordavik.app.ui.calendar.DayView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DayView.kt:536)"
            )
        }
        // Each callback is remembered and only rebuilt when its inputs change.
        composer.startReplaceableGroup(-1167116246)
        // Rebuilt if either the callback or the event changes, so a new callback is never missed.
        val deleteChanged = composer.changed(onDeleteSchedule) or composer.changed(e)
        var deleteAction = composer.rememberedValue()
        if (deleteChanged || deleteAction === Composer.Empty) {
            deleteAction = com.nordavik.app.ui.calendar.ScheduleDeleteAction(onDeleteSchedule, e)
            composer.updateRememberedValue(deleteAction)
        }
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(-1167113484)
        // Keyed on the event only; the state holders kept are those from when it was last built.
        val detailChanged = composer.changed(e)
        var detailOpen = composer.rememberedValue()
        if (detailChanged || detailOpen === Composer.Empty) {
            detailOpen = com.nordavik.app.ui.calendar.ScheduleDetailOpen(e, scheduleDetail, scheduleNotesEdit)
            composer.updateRememberedValue(detailOpen)
        }
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(-1167106408)
        // Keyed on the event only, like the detail action.
        val confirmChanged = composer.changed(e)
        var confirmOpen = composer.rememberedValue()
        if (confirmChanged || confirmOpen === Composer.Empty) {
            confirmOpen = com.nordavik.app.ui.calendar.ScheduleDeleteConfirmOpen(e, scheduleDeleteConfirm)
            composer.updateRememberedValue(confirmOpen)
        }
        composer.endReplaceableGroup()
        ScheduleItemRow(
            e,
            deleteAction as Function0<Unit>,
            detailOpen as Function0<Unit>,
            confirmOpen as Function0<Unit>,
            composer,
            0x0,
            0x0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
