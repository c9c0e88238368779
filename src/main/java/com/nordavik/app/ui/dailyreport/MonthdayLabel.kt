/*
 * A composable label that shows a month-day number as plain text, for example "15" for day 15.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class MonthdayLabel(
    private val day: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(day.toString())
    }
}
