/*
 * A click action that sets the shared auto-fill schedule state to the fixed value "weekly".
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class SetWeeklyScheduleAction(
    private val autoFillSchedule: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setAutoFillSchedule(autoFillSchedule, "weekly")
    }
}
