/*
 * Lays out a padded column for one date: a top row with the date cell on a highlighted or plain
 * surface, the weekday text, an optional holiday label looked up by dayStr, and an optional
 * location label pushed to the row's end. When data is non-null and any of its company, personal
 * or chat lists has entries, a second row shows the size of each non-empty list, followed by a
 * one-line plain-text preview. The function extends ColumnScope, so callers must invoke it inside
 * a Column, and it keeps no state between calls.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.HolidayInfo
import java.time.LocalDate

/**
 * Compact header for a day card — shows date, badge, weekday, holiday/work tags, and record indicators.
 */
@Composable
fun ColumnScope.DayCardContent(
    date: LocalDate,
    data: DayData?,
    isToday: Boolean,
    weekdayName: String,
    holidays: Map<String, HolidayInfo>,
    location: String?,
    dayStr: String,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top row: date badge + weekday + holiday tag + location tag
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Date big number with badge
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = if (isToday) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.surface,
            ) {
                // The value returned by WeekDayCell is invoked straight away with no arguments,
                // inside a Surface whose color switches to primary only when isToday.
                WeekDayCell(
                    date = date,
                    isToday = isToday,
                )()
            }

            Spacer(modifier = Modifier.width(10.dp))

            Text(
                text = weekdayName,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
            )

            // Holiday/workday tag
            val holidayInfo = holidays[dayStr]
            // The lookup uses dayStr rather than date, so a label appears only when dayStr matches
            // the map's key text exactly; isHoliday selects the error color, otherwise the label
            // is shown in the muted variant color.
            if (holidayInfo != null) {
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = holidayInfo.name,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (holidayInfo.isHoliday) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Location tag, pushed to the end of the row
            if (location != null) {
                // This weight comes from the enclosing Row's scope and absorbs all leftover width,
                // pushing the location text to the right edge; with no location the row stays
                // packed to the start.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = "\uD83D\uDCCD" + location,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // Record indicators row + preview
        if (data != null) {
            // Null lists are treated as empty so the checks below need no separate null branches.
            val companyRecords = data.company ?: emptyList()
            val personalRecords = data.personal ?: emptyList()
            val notes = data.chat ?: emptyList()

            // For example, company null, personal empty and chat with 2 entries gives true, and
            // only the chat count of 2 is shown in the row.
            val hasRecords =
                companyRecords.isNotEmpty() || personalRecords.isNotEmpty() || notes.isNotEmpty()

            if (hasRecords) {
                // The gap is added only together with the indicator row, so days without records
                // keep the shorter card.
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (companyRecords.isNotEmpty()) {
                        Text(
                            text = "\uD83D\uDCBC " + companyRecords.size,
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    if (personalRecords.isNotEmpty()) {
                        Text(
                            text = "\uD83C\uDFE0 " + personalRecords.size,
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                    if (notes.isNotEmpty()) {
                        Text(
                            text = "\uD83D\uDCAC " + notes.size,
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.secondary,
                        )
                    }
                }
                // Preview the first personal record, falling back to the first company record
                val firstPersonal = personalRecords.firstOrNull()
                val firstCompany = companyRecords.firstOrNull()
                // Precedence is first personal text, then its summary, then first company text,
                // then its summary, else an empty string; the elvis chain moves on only for null,
                // so an empty text stops it and the preview is then hidden.
                val preview = firstPersonal?.text ?: firstPersonal?.summary
                ?: firstCompany?.text ?: firstCompany?.summary ?: ""
                if (preview.isNotBlank()) {
                    // Every #, *, _, ~, backtick, [ and ] is removed before keeping the first 60
                    // characters, so "**Meet** [team]" becomes "Meet team"; the single-line
                    // ellipsis may shorten it further on narrow cards.
                    val plainPreview = preview.replace(Regex("[#*_~`\\[\\]]"), "").take(60)
                    Text(
                        text = plainPreview,
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
