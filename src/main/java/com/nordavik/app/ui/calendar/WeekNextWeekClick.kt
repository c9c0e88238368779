/*
 * Asks for the following week by passing weekOfYear + 1 with the year unchanged.
 */
package com.nordavik.app.ui.calendar

internal class WeekNextWeekClick(
    private val onWeekChange: (Int, Int) -> Unit,
    private val year: Int,
    private val weekOfYear: Int,
) : () -> Unit {
    override fun invoke() { onWeekChange(year, weekOfYear + 1) }
}
