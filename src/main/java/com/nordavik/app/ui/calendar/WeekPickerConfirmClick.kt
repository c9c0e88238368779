/*
 * Hands the picker's selected year and week to the confirm callback, reading both state values at
 * click time.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableIntState

internal class WeekPickerConfirmClick(
    private val onConfirm: (Int, Int) -> Unit,
    private val selYear: MutableIntState,
    private val selWeek: MutableIntState,
) : () -> Unit {
    override fun invoke() { onConfirm(selYear.intValue, selWeek.intValue) }
}
