/*
 * Opens the week picker by setting the shared visibility flag to true.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class WeekShowPickerClick(
    private val showWeekPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showWeekPicker.value = true }
}
