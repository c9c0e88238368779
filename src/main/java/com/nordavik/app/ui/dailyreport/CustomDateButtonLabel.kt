/*
 * Shows the custom-date button label, which switches its prompt once any date has been chosen.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.CustomDateButtonLabel(
    customDates: MutableState<Set<String>>,
) {
    // Reading value during composition recomposes the label whenever a new set is assigned.
    Text(if (customDates.value.isEmpty()) "🗓 选择日期" else "🗓 修改所选日期")
}
