package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.ui.nextgen.theme.LocalNextGenAccent
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.theme.bgPair
import com.nordavik.app.ui.nextgen.timeline.TimelineDemoData
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.min

@Composable
fun StatsScreen(
    demoItems: List<WorkCardItem> = TimelineDemoData.items(),
    monthCounts: Map<LocalDate, Int> = emptyMap(),
    monthDayData: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>> = emptyMap(),
    monthRawData: Map<YearMonth, Map<LocalDate, DayData>> = emptyMap(),
    onLoadMonth: (Int, Int) -> Unit = { _, _ -> },
    onLoadRange: (LocalDate, LocalDate) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // Dark mode is detected by exact equality with the night background. Any other background
    // colour is treated as light.
    val isDark = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    val scroll = rememberScrollState()
    var curYm by remember { mutableStateOf(YearMonth.now()) }
    // Mode 0 is monthly, 1 is yearly and 2 is the mind map. These must stay in step with the tab
    // list in StatsViewSwitcher.
    var viewMode    by remember { mutableStateOf(0) }
    var showSplit   by remember { mutableStateOf(true) }

    // Keyed on curYm, so this runs on first composition and again after every month change from
    // the arrows or the year grid.
    LaunchedEffect(curYm) {
        onLoadMonth(curYm.year, curYm.monthValue)
    }

    val accent = LocalNextGenAccent.current
    val (bgStart, bgEnd) = bgPair(accent, isDark)
    val textColor  = if (isDark) NextGenColors.nightText  else NextGenColors.textPrimary
    val mutedColor = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary
    val active = demoItems.count { it.state == WorkState.ACTIVE }
    val todo   = demoItems.count { it.state == WorkState.TODO }
    val currentMonthData = monthDayData[curYm] ?: emptyMap()
    // Sums the per-day totals for the month shown. A month not yet loaded gives an empty map and a
    // total of 0.
    val total  = currentMonthData.values.sumOf { it.total }

    Box(modifier = modifier.fillMaxSize().background(
        Brush.verticalGradient(listOf(bgStart, bgEnd))
    )) {
        // The mind-map view replaces the whole screen, including the switcher. Its back callback
        // resets to the monthly view.
        if (viewMode == 2) {
            CodeMindMapStatsPanel(
                curYm,
                monthRawData,
                onLoadRange,
                isDark,
                { viewMode = 0 }
            )
            // Returning here skips the scrolling column entirely while mode 2 is shown.
            return@StatsScreen
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = NextGenDimens.pageMargin),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(NextGenDimens.sp2))

            StatsViewSwitcher(viewMode = viewMode, onModeChange = { viewMode = it }, isDark = isDark, textColor = textColor)

            Spacer(Modifier.height(NextGenDimens.sp2))

            // The year view takes over the column below the switcher. Picking a month keeps the
            // same year, sets that month and switches back to the monthly view, which also
            // triggers a load through the effect keyed on curYm.
            if (viewMode == 1) {
                YearHeatmapNextgen(
                    year = curYm.year,
                    monthDayData = monthDayData,
                    onMonthSelected = { month ->
                        curYm = YearMonth.of(curYm.year, month)
                        viewMode = 0
                    },
                    isDark = isDark,
                    textColor = textColor,
                    mutedColor = mutedColor
                )
                Spacer(Modifier.height(96.dp))
                // Ends the column early so the month header, stats and monthly heatmap are not
                // drawn under the year grid.
                return@Column
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth()) {
                // minusMonths and plusMonths roll the year over. For example, January 2024 minus
                // one month is December 2023.
                Box(modifier = Modifier.clip(RoundedCornerShape(NextGenDimens.radiusMd))
                    .background(Color.White.copy(alpha=if(isDark) 0.08f else 0.70f))
                    .clickable { curYm = curYm.minusMonths(1) }.padding(horizontal=10.dp, vertical=6.dp),
                    contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "上月", tint=textColor) }
                Text("${curYm.year}年 ${curYm.monthValue}月", modifier = Modifier.weight(1f), fontWeight=FontWeight.Bold,
                    style=MaterialTheme.typography.titleLarge, color=textColor, textAlign = TextAlign.Center)
                Box(modifier = Modifier.clip(RoundedCornerShape(NextGenDimens.radiusMd))
                    .background(Color.White.copy(alpha=if(isDark) 0.08f else 0.70f))
                    .clickable { curYm = curYm.plusMonths(1) }.padding(horizontal=10.dp, vertical=6.dp),
                    contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "下月", tint=textColor) }

            }

            Spacer(Modifier.height(NextGenDimens.sp2))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("热力格显示每天公司/个人数量", modifier = Modifier.weight(1f), style=MaterialTheme.typography.bodySmall, color=mutedColor)
                Switch(showSplit, { showSplit = it },
                    colors=SwitchDefaults.colors(
                        checkedThumbColor = NextGenColors.primary,
                        checkedTrackColor = NextGenColors.primary.copy(0.3f)))
            }

            Spacer(Modifier.height(NextGenDimens.sp2))
            Row(horizontalArrangement=Arrangement.spacedBy(NextGenDimens.sp3), verticalAlignment=Alignment.Top) {
                // These sums are computed inside the row from the same month map as total, so all
                // three counts agree on which days are included.
                val company  = currentMonthData.values.sumOf { it.company }
                val personal = currentMonthData.values.sumOf { it.personal }
                MiniStat("总记录", total, Color(0xFFE11D48), Modifier.weight(1f), isDark)
                MiniStat("公司", company, Color(0xFF0EA5E9), Modifier.weight(1f), isDark)
                MiniStat("个人", personal, Color(0xFFF59E0B), Modifier.weight(1f), isDark)
                MiniStat("进行中", active, NextGenColors.primary, Modifier.weight(1f), isDark)
            }

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle2("月度热力", textColor, isDark)
            Spacer(Modifier.height(NextGenDimens.sp2))
            HeatmapCard(
                currentMonthData,
                showSplit,
                curYm,
                isDark, textColor, mutedColor
            )

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle2("状态分布", textColor, isDark)
            Spacer(Modifier.height(NextGenDimens.sp2))
            DistributionCard(total, total, active, todo, isDark, textColor, mutedColor)

            Spacer(Modifier.height(96.dp))
        }
    }
}

// ─── 视图切换器 ───
@Composable
private fun StatsViewSwitcher(viewMode: Int, onModeChange: (Int) -> Unit, isDark: Boolean, textColor: Color) {
    // Converts the screen width from pixels to dp and caps it at 480 dp. For example, 1080 px at
    // density 2.75 is about 392.7 dp.
    val width = min(LocalContext.current.resources.displayMetrics.widthPixels / LocalContext.current.resources.displayMetrics.density, 480f).dp
    // Each tab takes a quarter of that width but never less than 92 dp. In the example above that
    // is about 98.2 dp per tab, and the row is three tabs plus 16 dp.
    val tabWidth = (width * 0.25f).coerceAtLeast(92.dp)
    Row(
        modifier = Modifier
            .width(tabWidth * 3 + 16.dp)
            .clip(RoundedCornerShape(NextGenDimens.radiusFull))
            .background(
                if (isDark) Color.White.copy(alpha = 0.15f) else Color(0x33798F95)
            )
            .padding(NextGenDimens.sp1),
        horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp1),
        verticalAlignment = Alignment.CenterVertically
    ) {
            listOf("月度热力" to 0, "年度热力" to 1, "文件脑图" to 2).forEach { (label, mode) ->
                val sel = viewMode == mode
                Box(modifier = Modifier
                    .width(tabWidth)
                    .clip(RoundedCornerShape(NextGenDimens.radiusFull))
                    .then(if (sel) Modifier.background(
                        if (isDark) Color(0xFF1A1E22) else Color.White
                    ) else Modifier)
                    .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) { onModeChange(mode) }
                    .padding(vertical = NextGenDimens.sp2),
                    contentAlignment = Alignment.Center) {
                    Text(label, style = MaterialTheme.typography.labelLarge, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                        color = if (sel) NextGenColors.primary else
                            if (isDark) Color.White.copy(alpha = 0.8f) else Color.Black.copy(alpha = 0.6f))
                }
            }
    }
}

// ─── 年度热力 ───
@Composable
private fun YearHeatmapNextgen(
    year: Int,
    monthDayData: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>>,
    onMonthSelected: (Int) -> Unit,
    isDark: Boolean, textColor: Color, mutedColor: Color
) {
    // The scale is the largest single-day total across every loaded month, not just this year.
    // With nothing loaded it falls back to 1, so the division below has a non-zero divisor.
    val maxCount = monthDayData.values.flatMap { it.values }.maxOfOrNull { it.total } ?: 1

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(modifier = Modifier.fillMaxWidth().background(if(isDark) NextGenColors.nightSurface else NextGenColors.bgCard, RoundedCornerShape(NextGenDimens.radiusLg)).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("$year 年热力", fontWeight = FontWeight.Bold, color = textColor)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                (1..12).chunked(3).forEach { rowMonths ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        rowMonths.forEach { month ->
                            val mData = monthDayData[YearMonth.of(year, month)]
                            val mTotal = mData?.values?.sumOf { it.total } ?: 0
                            // Compares a month's sum against a per-day maximum, so the ratio often
                            // exceeds 1. The clamp caps it at full intensity.
                            val raw = (mTotal.toFloat() / maxCount).coerceIn(0f,1f)
                            // Maps the ratio onto alpha from 0.06 to 0.40. For example, mTotal 15
                            // with maxCount 30 gives a ratio of 0.5 and an alpha of 0.23.
                            val alpha = 0.06f + 0.34f*raw
                            val cellColor = NextGenColors.primary.copy(alpha = alpha)
                            // At alpha 0.32 or above (a ratio of about 0.77 or more) the cell is
                            // dark enough that white text reads better than the theme text colour.
                            val cellTextColor = if (alpha >= 0.32f) Color.White else textColor
                            val cellFaint = if (alpha >= 0.32f) Color.White.copy(0.75f) else mutedColor
                            Column(modifier = Modifier.weight(1f).height(96.dp).clip(RoundedCornerShape(NextGenDimens.radiusMd))
                                .background(cellColor)
                                .clickable { onMonthSelected(month) }.padding(10.dp),
                                verticalArrangement = Arrangement.SpaceBetween) {
                                Text("$month월", color=cellTextColor, fontWeight=FontWeight.SemiBold, style=MaterialTheme.typography.titleMedium)
                                Text("$mTotal 天", color=cellFaint, style=MaterialTheme.typography.bodySmall)
                            }
                        }
                        // Pads a short last row with weighted spacers so its cells keep the same
                        // width as full rows. With 12 months in rows of 3 this adds nothing.
                        repeat(3-rowMonths.size){ Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
        // 颜色图例
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("少", color=mutedColor, style=MaterialTheme.typography.bodySmall)
            (0..4).forEach { l ->
                val a = 0.06f + 0.34f*l/4f
                Box(modifier = Modifier.size(12.dp).background(NextGenColors.primary.copy(alpha=a),RoundedCornerShape(NextGenDimens.radiusSm))) {}
            }
            Text("多", color=mutedColor, style=MaterialTheme.typography.bodySmall)
        }
    }
}

// ─── 小工具组件 ───
@Composable
private fun MiniStat(label: String, value: Int, color: Color, modifier: Modifier, isDark: Boolean) {
    val bg = if (isDark) NextGenColors.nightSurface else NextGenColors.bgCard
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(NextGenDimens.radiusLg),
        elevation = CardDefaults.cardElevation(defaultElevation = NextGenDimens.elevationCard),
        colors = CardDefaults.cardColors(containerColor = bg)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = NextGenDimens.sp3, horizontal = NextGenDimens.sp1),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(NextGenDimens.sp1)
        ) {
            Text(value.toString(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, color = color, textAlign = TextAlign.Center)
            Text(label, style = MaterialTheme.typography.bodySmall, color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun SectionTitle2(title: String, textColor: Color, isDark: Boolean) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(modifier = Modifier.width(3.dp).height(16.dp)
            .background(NextGenColors.primary,RoundedCornerShape(NextGenDimens.radiusSm)))
        Spacer(Modifier.width(4.dp))
        Text(title, fontWeight = FontWeight.SemiBold, color = textColor)
    }
}
