/*
 * Shows the month number as plain digits, with no padding or name.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun DailyReportMonthText(
    month: Int,
) {
    Text(month.toString())
}
