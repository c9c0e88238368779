/*
 * Renders one date of a week list as a clickable card. The invoke operator reads the date at the
 * given index, compares it with the selected date and today, and looks up that day's data. It then
 * tints the card by selection and hands the rest to DayCardContent.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.HolidayInfo
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

internal class WeekDayItem(
    private val items: List<LocalDate>,
    private val selectedDate: LocalDate,
    private val today: LocalDate,
    private val weekData: Map<String, DayData>,
    private val onDateSelected: (LocalDate) -> Unit,
    private val holidays: Map<String, HolidayInfo>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list access throws.
        val date = items[index]
        val isSel = date == selectedDate
        val isToday = date == today
        val dateStr = date.toString()
        // Day data is keyed by LocalDate.toString text (yyyy-MM-dd); a missing key gives null
        // info.
        val info = weekData[dateStr]
        // The weekday name is always full-length Chinese, whatever the device locale.
        val wdName = date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.CHINESE)
        // Blank or absent locations become null.
        val loc = info?.location?.takeIf { it.isNotBlank() }

        // Only selection sets the style: selected cards are primaryContainer raised 2dp, others
        // flat half-transparent surfaceVariant.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { onDateSelected(date) },
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isSel) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = if (isSel) 2.dp else 0.dp)
        ) {
            DayCardContent(date, info, isToday, wdName, holidays, loc, dateStr)
        }
    }
}
