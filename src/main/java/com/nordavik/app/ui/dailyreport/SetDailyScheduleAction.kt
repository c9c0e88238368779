/*
 * A click action that sets the shared auto-fill schedule state to the fixed value "daily".
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class SetDailyScheduleAction(
    private val autoFillSchedule: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setAutoFillSchedule(autoFillSchedule, "daily")
    }
}
