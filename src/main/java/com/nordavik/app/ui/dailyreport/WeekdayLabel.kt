/*
 * A composable label that draws the given weekday label text unchanged.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class WeekdayLabel(
    private val label: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
