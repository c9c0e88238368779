/*
 * Binds one date to the selection callback, so a click reports exactly that date.
 */
package com.nordavik.app.ui.calendar

import java.time.LocalDate

internal class WeekDateClick(
    private val onDateSelected: (LocalDate) -> Unit,
    private val date: LocalDate,
) : () -> Unit {
    override fun invoke() { onDateSelected(date) }
}
