/*
 * Callable that sets the shared range state to today and can be passed wherever a () -> Unit is
 * expected.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class SetDateRangeToday(
    private val dateRange: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        dateRange.value = "today"
    }
}
