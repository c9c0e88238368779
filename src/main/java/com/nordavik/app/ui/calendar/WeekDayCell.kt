/*
 * Draws one day of the week strip as bold 15sp text showing month and day without leading zeros;
 * for example, March 7th reads 3/7.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

internal class WeekDayCell(
    private val date: LocalDate,
    private val isToday: Boolean,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Today's label takes the onPrimary colour and every other day takes onSurface, so only
        // the colour changes with isToday.
        Text("${date.monthValue}/${date.dayOfMonth}", modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = if (isToday) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
