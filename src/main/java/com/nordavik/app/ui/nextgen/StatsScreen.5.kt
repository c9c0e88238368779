package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.time.LocalDate
import java.time.YearMonth

// This part of the stats screen holds the helpers that pick a date range, gather work
// items per day into sorted cards, and draw two small pieces: a section title and a mini stat tile.

private fun rangeStartEnd(
    day: LocalDate,
    ym: YearMonth,
    range: String,
): Pair<LocalDate, LocalDate> = when (range) {
    "1周" -> {
        // Monday..Sunday map to 1..0, so weeks start on Sunday. A Wednesday (3) steps back 3 days,
        // and a Sunday stays put.
        val dow = day.dayOfWeek.value % 7
        val start = day.minusDays(dow.toLong())
        start to start.plusDays(6)
    }
    "1月" -> ym.atDay(1) to ym.atEndOfMonth()
    "1季" -> {
        // Rounds the month down to its quarter's first month: May (5) gives (4/3)*3+1 = 4, which
        // is April.
        val qStart = (((ym.monthValue - 1) / 3) * 3 + 1)
        val s = YearMonth.of(ym.year, qStart).atDay(1)
        // Ends one day before the next quarter starts: April 1 gives June 30.
        s to s.plusMonths(3).minusDays(1)
    }
    else -> YearMonth.of(ym.year, 1).atDay(1) to YearMonth.of(ym.year, 12).atEndOfMonth()
}

private fun aggregate(
    start: LocalDate,
    end: LocalDate,
    monthlyData: Map<YearMonth, Map<LocalDate, DayData>>,
    filter: MutableState<String>,
): List<WorkCardItem> {
    val result = mutableListOf<WorkCardItem>()
    var d = start
    // Both ends are inclusive. Days with no month or day entry are skipped.
    while (!d.isAfter(end)) {
        val ym = YearMonth.from(d)
        val month = monthlyData[ym]
        val dayData = month?.get(d)
        if (dayData != null) {
            fun add(items: List<WorkItem>?, fallback: String, category: Category) {
                items?.forEach { wi ->
                    if (filter.value == "公司" && category != Category.WORK) return@forEach
                    if (filter.value == "个人" && category != Category.PERSONAL) return@forEach
                    // Uses summary, falls back to text, and drops the item when both are null or
                    // blank.
                    val title = wi.summary?.takeUnless { it.isBlank() }
                        ?: wi.text?.takeUnless { it.isBlank() }
                        ?: return@forEach
                    result.add(
                        WorkCardItem(
                            title = title,
                            category = category,
                            state = WorkState.DONE,
                            tag = wi.startTime ?: "",
                            estimate = wi.detail ?: "",
                            id = wi.uuid ?: "",
                            sub = wi.detail ?: "",
                            sourceField = fallback,
                            startTime = wi.startTime ?: "",
                            endTime = wi.endTime ?: "",
                            location = wi.location ?: "",
                        )
                    )
                }
            }
            // Chat items count as WORK and every custom list counts as PERSONAL. sourceField keeps
            // the origin apart.
            add(dayData.company, "company", Category.WORK)
            add(dayData.personal, "personal", Category.PERSONAL)
            add(dayData.chat, "chat", Category.WORK)
            dayData.customData?.forEach { (_, items) ->
                add(items, "custom", Category.PERSONAL)
            }
        }
        d = d.plusDays(1)
    }
    // This is a string comparison, so items without a start time ("") come first. The stable sort
    // keeps day order for equal times.
    return result.sortedBy { it.startTime }
}

@Composable
private fun SectionTitle2(text: String, color: Color, isDark: Boolean) {
    Text(
        text,
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun MiniStat(label: String, value: Int, color: Color, modifier: Modifier, isDark: Boolean) {
    GlassSurface(modifier = modifier, cornerRadius = NextGenDimens.radiusLg, blurRadius = 10.dp, baseColor = color) {
        Column(Modifier.padding(NextGenDimens.sp3).fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("$value", color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(1.dp))
            Text(label, color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}
