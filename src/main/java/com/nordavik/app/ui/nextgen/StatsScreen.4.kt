package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import java.time.LocalDate
import java.time.YearMonth

@Composable
private fun CodeMindMapStatsPanel(curYm: YearMonth, monthRawData: Map<YearMonth, Map<LocalDate, DayData>>, onLoadRange: (LocalDate, LocalDate) -> Unit, isDark: Boolean, onBack: () -> Unit) {
    // Initial values must match one of the chip labels below exactly, or no chip shows as
    // selected.
    val rangeMode = remember { mutableStateOf("1周") }
    val partMode = remember { mutableStateOf("公司") }

    // Recomputed on every recomposition from today's date, so the bounds can shift when the date
    // changes even without a chip tap.
    val (rangeStart, rangeEnd) = rangeStartEnd(LocalDate.now(), curYm, selectedRange(rangeMode))

    // Ask the caller to load data for the newly selected range
    LaunchedEffect(rangeStart, rangeEnd) {
        // Runs on first composition and again only when a bound changes; tapping the already
        // selected range does not reload.
        onLoadRange(rangeStart, rangeEnd)
    }

    // Keyed on the selected part label and the data map, so switching chips or receiving a new map
    // recomputes the items.
    val items = remember(rangeStart, rangeEnd, selectedPart(partMode), monthRawData) {
        aggregate(rangeStart, rangeEnd, monthRawData, partMode)
    }

    // Later children draw on top, so the chip rows overlay the mind map.
    Box(modifier = Modifier.fillMaxSize()) {
        CodeMindMapView(secondItems = items, onClose = onBack)

        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(horizontal = NextGenDimens.pageMargin, vertical = NextGenDimens.sp2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2),
                verticalAlignment = Alignment.Top
            ) {
                // Each label is both the displayed text and the stored mode value, so renaming a
                // chip also changes the value compared here and in the initial state.
                listOf("公司", "个人", "全部").forEach { label ->
                    val selected = selectedPart(partMode) == label
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(50))
                            .background(
                                if (selected) NextGenColors.primary.copy(alpha = 0.85f)
                                else Color.White.copy(alpha = 0.15f)
                            )
                            .clickable { setPartMode(partMode, label) }
                            .padding(vertical = 6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = label,
                            color = if (selected) Color.White else Color.White.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(NextGenDimens.sp1))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2),
                verticalAlignment = Alignment.Top
            ) {
                listOf("1周", "1月", "1季", "1年").forEach { label ->
                    val selected = selectedRange(rangeMode) == label
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(50))
                            .background(
                                if (selected) Color(0xFF0EA5E9).copy(alpha = 0.85f)
                                else Color.White.copy(alpha = 0.15f)
                            )
                            .clickable { setRangeMode(rangeMode, label) }
                            .padding(vertical = 6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = label,
                            color = if (selected) Color.White else Color.White.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}

/**
 * Sums total over every day stored for that month; a month absent from stats counts as 0.
 * YearMonth.of throws DateTimeException when m is outside 1..12.
 */
private fun monthCnt(y: Int, stats: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>>, m: Int): Int =
    stats[YearMonth.of(y, m)]?.values?.sumOf { it.total } ?: 0

/**
 * Thresholds are checked from highest down, so 45 gets the second-darkest shade and 1..19 the
 * lightest. Only zero uses the neutral, theme-dependent card colour; negative counts fall through
 * to the lightest shade.
 */
private fun monthHeat(dark: Boolean, cnt: Int): Color = when {
    cnt == 0 -> if (dark) NextGenColors.nightCard else Color(0xFFF7F5F2)
    cnt >= 60 -> Color(0xFF9F1239)
    cnt >= 40 -> Color(0xFFE11D48)
    cnt >= 20 -> Color(0xFFFB7185)
    else -> Color(0xFFFDA4AF)
}
