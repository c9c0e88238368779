/*
 * Shows the year number as plain digits in a Compose text element.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun DailyReportYearText(
    year: Int,
) {
    Text(year.toString())
}
