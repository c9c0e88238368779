/*
 * Click callback that raises the shared selected year by one, with no upper limit.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

private class MonthPickerNextYearClick(
    private val selYear: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        val temp=selYear.intValue
        selYear.intValue=temp+1
    }
}
