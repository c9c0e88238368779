/*
 * Dismiss callback that only sets the schedule dialog's visibility to false and leaves the entered
 * fields untouched.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class DayViewHideScheduleDialog(
    private val showScheduleDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showScheduleDialog.value = false
    }
}
