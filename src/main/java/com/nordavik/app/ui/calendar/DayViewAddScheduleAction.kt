/*
 * Submits the schedule dialog. When the entered text is not blank, it reads every dialog state
 * holder, fills in any missing dates, passes the values to onAddSchedule and hides the dialog.
 * When the text is blank it does nothing: the dialog stays open and no callback runs.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class DayViewAddScheduleAction(
    private val date: LocalDate,
    private val onAddSchedule: ((String, String, String, String?, String?, String?, Int?, String?) -> Unit)?,
    private val scheduleInput: MutableState<String>,
    private val scheduleStartDate: MutableState<String>,
    private val scheduleEndDate: MutableState<String>,
    private val scheduleSection: MutableState<String>,
    private val scheduleStart: MutableState<String>,
    private val scheduleEnd: MutableState<String>,
    private val scheduleLoc: MutableState<String>,
    private val scheduleReminder: MutableState<Int?>,
    private val showScheduleDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only input counts as blank, so it neither submits nor closes the dialog.
        if (scheduleInput.value.isNotBlank()) {
            // Blank start date falls back to the shown day, blank end date to the start date
            val startDate = scheduleStartDate.value.ifBlank { date.toString() }.trim()
            // Trimming happens after the fallback, so a whitespace-only start date also falls back
            // to the shown day. When both date fields are blank, start and end both become the
            // shown day's ISO text.
            val endDate = scheduleEndDate.value.ifBlank { startDate }.trim()
            // The argument order is start date, section, trimmed text, start time, end time,
            // location, reminder and end date last. Only the text and the two dates are trimmed;
            // the other values pass through as typed. A null callback skips this step.
            onAddSchedule?.invoke(
                startDate,
                scheduleSection.value,
                scheduleInput.value.trim(),
                scheduleStart.value,
                scheduleEnd.value,
                scheduleLoc.value,
                scheduleReminder.value,
                endDate
            )
            // The dialog closes even when onAddSchedule is null. The field states are not cleared
            // here.
            showScheduleDialog.value = false
        }
    }
}
