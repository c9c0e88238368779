/*
 * Click callback that writes its month number m into the shared selMonth state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

private class MonthPickerMonthClick(
    private val m: Int,
    private val selMonth: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        selMonth.intValue=m
    }
}
