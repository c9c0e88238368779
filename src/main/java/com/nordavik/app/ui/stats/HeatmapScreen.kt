/*
 * Shows one month as a colour-graded day grid plus that month's category totals, both fed from
 * `vm.uiState`. Changing `ym` reruns the `LaunchedEffect`, which asks the view model for the
 * month's heatmap and categories. Each day's count is then read from `state.heatmapData`, keyed by
 * ISO date string. Tapping a category records it in `selectedCategory` and loads its items for the
 * same date range. Those items show under that card only, and the selection is cleared whenever
 * the month changes.
 */
package com.nordavik.app.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate
import java.time.YearMonth

/** Items of a day over the built-in and custom sections. */
private fun itemCount(d: DayData?): Int =
    if (d == null) 0
    else listOfNotNull(d.company, d.personal, d.chat).sumOf { it.size } + d.customData.orEmpty().values.sumOf { it.size }

/**
 * 工作热力图（按月，格子越深当天记录越多；点日期进入该日）和本月的分类统计（点分类列出其条目）。
 */
@Composable
fun HeatmapScreen(vm: CalendarViewModel, onDateClick: (LocalDate) -> Unit) {
    val state by vm.uiState.collectAsState()
    var ym by remember { mutableStateOf(YearMonth.now()) }
    var selectedCategory by remember { mutableStateOf<String?>(null) }
    // ISO `yyyy-MM-dd` bounds of the shown month, reused by the item load so items match the
    // category totals.
    val start = ym.atDay(1).toString()
    val end = ym.atEndOfMonth().toString()
    LaunchedEffect(ym) {
        selectedCategory = null
        vm.loadHeatmap(ym.year, ym.monthValue)
        vm.loadCategories(start, end)
    }
    // Maps every day number of the month to its item count; a day absent from `heatmapData` counts
    // 0.
    val counts = (1..ym.lengthOfMonth()).associateWith { itemCount(state.heatmapData[ym.atDay(it).toString()]) }
    // Floored at 1 so the alpha division below never divides by zero, even when every day is 0.
    val max = counts.values.maxOrNull()?.coerceAtLeast(1) ?: 1
    val primary = MaterialTheme.colorScheme.primary

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { ym = ym.minusMonths(1) }) { Text("‹") }
            Text("${ym.year}年${ym.monthValue}月 工作热力图", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = { ym = ym.plusMonths(1) }) { Text("›") }
        }
        Row(Modifier.fillMaxWidth()) {
            listOf("一", "二", "三", "四", "五", "六", "日").forEach {
                Text(it, Modifier.weight(1f).padding(2.dp), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Monday-first offset: `dayOfWeek.value` runs Monday=1 to Sunday=7, so a month starting on
        // Wednesday gets 2 blank leading cells.
        val lead = ym.atDay(1).dayOfWeek.value - 1
        val cells = List(lead) { null } + (1..ym.lengthOfMonth()).toList()
        // The final chunk can be shorter than 7; `getOrNull` turns its missing slots into blank
        // cells.
        cells.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                for (i in 0 until 7) {
                    val day = week.getOrNull(i)
                    Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                        if (day != null) {
                            val n = counts[day] ?: 0
                            // Alpha scales from 0.25 up to 1.0 by share of the busiest day: with
                            // max 4, n=1 gives 0.4375 and n=4 gives 1.0.
                            Box(
                                Modifier.fillMaxSize()
                                    .background(
                                        if (n == 0) MaterialTheme.colorScheme.surfaceVariant else primary.copy(alpha = 0.25f + 0.75f * n / max),
                                        RoundedCornerShape(6.dp),
                                    )
                                    .clickable { onDateClick(ym.atDay(day)) },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("$day", fontSize = 12.sp, color = if (n == 0) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onPrimary)
                            }
                        }
                    }
                }
            }
        }
        if (state.heatmapLoading) CircularProgressIndicator(Modifier.padding(8.dp))
        // Days with any records and the month's total items, both taken from `counts`.
        Text(
            "本月 ${counts.count { it.value > 0 }} 天有记录，共 ${counts.values.sum()} 条",
            modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.bodySmall,
        )

        Spacer(Modifier.height(8.dp))
        Text("📊 分类统计", fontWeight = FontWeight.Bold)
        if (state.categoriesLoading) CircularProgressIndicator(Modifier.padding(8.dp))
        else if (state.categories.isEmpty()) Text("本月暂无记录", style = MaterialTheme.typography.bodySmall)
        state.categories.forEach { c ->
            Card(
                Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable {
                    // `categoryItems` is one shared list, so selecting another card replaces what
                    // the previous one showed.
                    selectedCategory = c.name
                    vm.loadCategoryItems(c.name, start, end)
                },
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(c.name, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
                    // `ratio` is a fraction: 0.333 shows as 33%.
                    Text("${c.count} 条 · ${Math.round(c.ratio * 100)}%", style = MaterialTheme.typography.bodySmall)
                }
                if (selectedCategory == c.name) {
                    Column(Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp)) {
                        if (state.categoryItemsLoading) CircularProgressIndicator(Modifier.padding(4.dp))
                        state.categoryItems.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        }
    }
}
