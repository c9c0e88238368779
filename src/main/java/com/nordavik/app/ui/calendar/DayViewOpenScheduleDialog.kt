/*
 * Opens the new-schedule dialog with fresh defaults. It hides the add-choice prompt, clears the
 * text, time and location fields, sets the section to "company" and the reminder to 0, and sets
 * both the start and end dates to the given day.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate

// 打开新建日程
internal class DayViewOpenScheduleDialog(
    private val date: LocalDate,
    private val showAddChoice: MutableState<Boolean>,
    private val scheduleInput: MutableState<String>,
    private val scheduleSection: MutableState<String>,
    private val scheduleStart: MutableState<String>,
    private val scheduleEnd: MutableState<String>,
    private val scheduleStartDate: MutableState<String>,
    private val scheduleEndDate: MutableState<String>,
    private val scheduleLoc: MutableState<String>,
    private val scheduleReminder: MutableState<Int?>,
    private val showScheduleDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddChoice.value = false
        scheduleInput.value = ""
        scheduleSection.value = "company"
        scheduleStart.value = ""
        scheduleEnd.value = ""
        // LocalDate.toString gives ISO yyyy-MM-dd text, so both ends of the range start on this
        // day.
        scheduleStartDate.value = date.toString()
        scheduleEndDate.value = date.toString()
        scheduleLoc.value = ""
        scheduleReminder.value = 0
        // Set last, after every field holds its default.
        showScheduleDialog.value = true
    }
}
