/*
 * Callable that, in one call, puts the shared range state into custom mode and raises the
 * date-picker flag.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class SetDateRangeCustom(
    private val dateRange: MutableState<String>,
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        dateRange.value = "custom"
        showDatePicker.value = true
    }
}
