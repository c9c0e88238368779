/*
 * On click, passes the year and month currently held in the two states to onConfirm, reading them
 * at click time.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

private class MonthPickerConfirmClick(
    private val onConfirm: (Int, Int) -> Unit,
    private val selYear: MutableIntState,
    private val selMonth: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        onConfirm(selYear.intValue, selMonth.intValue)
    }
}
