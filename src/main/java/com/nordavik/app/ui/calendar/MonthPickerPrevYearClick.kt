/*
 * Click callback that lowers the shared selected year by one, with no lower limit.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

private class MonthPickerPrevYearClick(
    private val selYear: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        val temp=selYear.intValue
        selYear.intValue=temp-1
    }
}
