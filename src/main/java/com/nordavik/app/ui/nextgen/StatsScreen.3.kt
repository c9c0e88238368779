package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import java.time.LocalDate
import java.time.YearMonth

// Year heatmap: one row per quarter with its month cells; each cell shows the month
// and its count, and tapping it reports the month.
@Composable
private fun YearHeatmapNextgen(
    year: Int,
    monthDayData: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>>,
    onMonthClick: (Int) -> Unit,
    isDark: Boolean,
    titleColor: Color,
    subColor: Color
) {
    // The date is read when this composes, so the highlight moves to a new month only after a
    // recomposition.
    val today = LocalDate.now()
    val year0 = today.year
    val month0 = today.monthValue
    // Months are 1-based (1..12), and that same number is passed to onMonthClick.
    val quarters = listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9), listOf(10, 11, 12))
    quarters.forEachIndexed { qIdx, qMonths ->
        if (qIdx > 0) Spacer(Modifier.height(10.dp))
        // Quarter tag on the left, month cells filling the rest of the row.
        Row(
            Modifier.fillMaxWidth().padding(bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val qName = when (qIdx) { 0 -> "Q1"; 1 -> "Q2"; 2 -> "Q3"; else -> "Q4" }
            Text(
                qName,
                modifier = Modifier.width(28.dp),
                color = subColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            // Weight gives this row all the width left after the 28dp tag; equal weights make
            // three equal cells, and the 1.35 ratio sets their height from that width.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                qMonths.forEach { m ->
                    val count = yearHeatmapNextgenMonthCnt(year, monthDayData, m)
                    // Both the year and the month must match, so viewing any other year highlights
                    // no cell.
                    val isCurrentMonth = year == year0 && m == month0
                    val bgColor = yearHeatmapNextgenMonthHeat(isDark, count)
                    // Clip comes before background and clickable so the fill and the press ripple
                    // keep the 10dp rounded corners; the border uses the same shape.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1.35f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(bgColor)
                            .then(
                                if (isCurrentMonth)
                                    Modifier.border(2.dp, NextGenColors.primary, RoundedCornerShape(10.dp))
                                else Modifier
                            )
                            .clickable { onMonthClick(m) },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // From a count of 60 the label turns white; keep this threshold the
                            // same as the one on the count line so both texts switch together.
                            Text(
                                "${m}月",
                                color = if (count >= 60) Color.White else titleColor,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                "$count 条",
                                color = if (count >= 60) Color.White.copy(alpha = 0.9f) else subColor,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
        }
    }
}
