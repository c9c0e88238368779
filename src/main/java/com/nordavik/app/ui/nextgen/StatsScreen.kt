/*
 * Builds a statistics screen in Compose with three views picked by a segmented switcher: a month
 * calendar heatmap with counters and a status bar, a year grid of month totals, and a full-screen
 * mind-map panel of work items. StatsScreen owns the selected month, the view mode and the split
 * toggle. It asks its caller for data through onLoadMonth and onLoadRange and only reads the maps
 * it is handed. Per-day counts arrive as MonthDay values keyed by date inside YearMonth maps,
 * while the mind-map panel reads raw DayData and flattens it with aggregate. Changing the month or
 * the range re-runs the loading effects, and the views recompose once the caller supplies new
 * maps.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.LocalNextGenAccent
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.theme.bgPair
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.TimelineDemoData
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.min
import kotlin.ranges.coerceAtLeast


@Composable
fun StatsScreen(
    timelineItems: List<WorkCardItem> = TimelineDemoData.items(),
    monthCounts: Map<LocalDate, Int> = emptyMap(),
    monthDayData: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>> = emptyMap(),
    monthRawData: Map<YearMonth, Map<LocalDate, DayData>> = emptyMap(),
    onLoadMonth: (Int, Int) -> Unit = { _, _ -> },
    onLoadRange: (LocalDate, LocalDate) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // Dark mode comes from comparing the theme background with the night colour, not from a system
    // setting, so any other background counts as light.
    val isDark = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    val scroll = rememberScrollState()
    // curYm starts at the current month. viewMode 0 is the month heatmap, 1 is the year grid and 2
    // is the mind-map panel. showSplit toggles the per-day company/personal labels. All three
    // values are kept only while StatsScreen stays in composition.
    var curYm by remember { mutableStateOf(YearMonth.now()) }
    var viewMode    by remember { mutableStateOf(0) }
    var showSplit   by remember { mutableStateOf(true) }

    // The effect is keyed on curYm, so the load callback fires once on entry and again after every
    // month change, including a change made by tapping a cell in the year grid.
    LaunchedEffect(curYm) {
        onLoadMonth(curYm.year, curYm.monthValue)
    }

    val accent = LocalNextGenAccent.current
    val (bgStart, bgEnd) = accent.bgPair(isDark)
    val textColor  = if (isDark) NextGenColors.nightText  else NextGenColors.textPrimary
    val mutedColor = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary
    val active = timelineItems.count { it.state == WorkState.ACTIVE }
    val todo   = timelineItems.count { it.state == WorkState.TODO }
    val currentMonthData = monthDayData[curYm] ?: emptyMap()
    val total  = currentMonthData.values.sumOf { it.total }

    Box(modifier = modifier.fillMaxSize().background(
        Brush.verticalGradient(listOf(bgStart, bgEnd))
    )) {
        // Mode 2 replaces the whole page with the mind-map panel and returns from StatsScreen, so
        // neither the switcher nor the month column is drawn. The panel's back action sets
        // viewMode to 0 and leaves curYm as it was.
        if (viewMode == 2) {
            CodeMindMapStatsPanel(
                curYm,
                monthRawData,
                onLoadRange,
                isDark,
                { viewMode = 0 }
            )
            return@StatsScreen
        }

        // The status-bar and navigation-bar paddings keep the scrolling content clear of the
        // system bars, and the 96dp spacer at the end leaves room below the last card.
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

            // The switcher only changes viewMode. curYm is kept across views, so the year grid
            // always shows curYm's year.
            StatsViewSwitcher(viewMode = viewMode, onModeChange = { viewMode = it }, isDark = isDark, textColor = textColor)

            Spacer(Modifier.height(NextGenDimens.sp2))

            // return@Column ends the column content right after the year grid, so the month
            // header, counters and cards below are skipped in mode 1. Picking a month sets curYm
            // and mode 0 in one tap, and the curYm change also triggers the month load effect.
            if (viewMode == 1) {
                // The year view counts every month of its year, so it loads those not opened yet.
                LaunchedEffect(curYm.year) { onLoadRange(LocalDate.of(curYm.year, 1, 1), LocalDate.of(curYm.year, 12, 31)) }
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
                return@Column
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth()) {
                // The previous/next buttons use YearMonth arithmetic, so stepping back from month
                // 1 lands on month 12 of the prior year, and the header text below follows it.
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
                // showSplit only affects the second text line inside each HeatmapCard cell; the
                // counts and the colours stay the same.
                Switch(showSplit, { showSplit = it },
                    colors=SwitchDefaults.colors(
                        checkedThumbColor = NextGenColors.primary,
                        checkedTrackColor = NextGenColors.primary.copy(0.3f)))
            }

            Spacer(Modifier.height(NextGenDimens.sp2))
            Row(horizontalArrangement=Arrangement.spacedBy(NextGenDimens.sp3), verticalAlignment=Alignment.Top) {
                // These sums are computed inside the Row, so they run again whenever it
                // recomposes. Like total, they read currentMonthData and are 0 for a month not yet
                // loaded. Four equal weights give each card a quarter of the row.
                val company  = currentMonthData.values.sumOf { it.company }
                val personal = currentMonthData.values.sumOf { it.personal }
                MiniStat("总记录", total, Color(0xFFE11D48), Modifier.weight(1f), isDark)
                MiniStat("公司", company, Color(0xFF0EA5E9), Modifier.weight(1f), isDark)
                MiniStat("个人", personal, Color(0xFFF59E0B), Modifier.weight(1f), isDark)
                MiniStat("进行中", active, NextGenColors.primary, Modifier.weight(1f), isDark)
            }

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle("月度热力", textColor, isDark)
            Spacer(Modifier.height(NextGenDimens.sp2))
            // HeatmapCard gets only curYm's day map; when that month is missing it receives an
            // empty map and draws every past day in the empty colour.
            HeatmapCard(
                currentMonthData,
                showSplit,
                curYm,
                isDark, textColor, mutedColor
            )

            Spacer(Modifier.height(NextGenDimens.sp4))
            SectionTitle("状态分布", textColor, isDark)
            Spacer(Modifier.height(NextGenDimens.sp2))
            DistributionCard(total, total, active, todo, isDark, textColor, mutedColor)

            Spacer(Modifier.height(96.dp))
        }
    }
}

// ─── 视图切换器 ───
@Composable
private fun StatsViewSwitcher(viewMode: Int, onModeChange: (Int) -> Unit, isDark: Boolean, textColor: Color) {
    // Screen width in dp is widthPixels divided by density, capped at 480. A tab takes a quarter
    // of that but never less than 92dp. A 360dp screen gives 90dp, which is raised to 92dp, for a
    // row of 3 × 92 + 16 = 292dp. At 480dp or wider, tabs are 120dp.
    val width = min(LocalContext.current.resources.displayMetrics.widthPixels / LocalContext.current.resources.displayMetrics.density, 480f).dp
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
            // Each label is paired with the viewMode value that StatsScreen checks. The selected
            // tab gets a solid background and bold primary-coloured text.
            listOf("月度热力" to 0, "年度热力" to 1, "文件脑图" to 2).forEach { (label, mode) ->
                val sel = viewMode == mode
                // indication = null removes the press ripple. The interaction source is remembered
                // at each tab's call position, so it survives recomposition.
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
    // The scale is the largest month total of this year. With nothing loaded it falls back to 1,
    // so the division below has a non-zero divisor.
    val maxCount = (1..12).maxOf { monthCnt(year, monthDayData, it) }.coerceAtLeast(1)

    // Draws the twelve months of year as a grid, each cell tinted by its total relative to
    // maxCount and tappable to open that month, followed by a five-step legend. A month missing
    // from monthDayData shows 0 and gets the faintest tint.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(modifier = Modifier.fillMaxWidth().background(if(isDark) NextGenColors.nightSurface else NextGenColors.bgCard, RoundedCornerShape(NextGenDimens.radiusLg)).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("$year 年热力", fontWeight = FontWeight.Bold, color = textColor)
            // chunked(3) yields four rows of three months each.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                (1..12).chunked(3).forEach { rowMonths ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        rowMonths.forEach { month ->
                            val mData = monthDayData[YearMonth.of(year, month)]
                            // This is the same sum monthCnt computes for the month; a month absent
                            // from the map counts as 0.
                            val mTotal = mData?.values?.sumOf { it.total } ?: 0
                            // Compares a month's sum against the year's busiest month, so the
                            // busiest month gets full intensity.
                            val raw = (mTotal.toFloat() / maxCount).coerceIn(0f,1f)
                            // Alpha runs from 0.06 for an empty month to 0.40 for the busiest one.
                            // With maxCount 50, an mTotal of 40 gives raw 0.8 and alpha 0.332, so
                            // the text turns white. An mTotal of 20 gives raw 0.4 and alpha 0.196,
                            // so textColor stays.
                            val alpha = 0.06f + 0.34f*raw
                            val cellColor = NextGenColors.primary.copy(alpha = alpha)
                            // White text starts at alpha 0.32, which means raw of about 0.76 or
                            // more ((0.32 − 0.06) / 0.34).
                            val cellTextColor = if (alpha >= 0.32f) Color.White else textColor
                            val cellFaint = if (alpha >= 0.32f) Color.White.copy(0.75f) else mutedColor
                            Column(modifier = Modifier.weight(1f).height(96.dp).clip(RoundedCornerShape(NextGenDimens.radiusMd))
                                .background(cellColor)
                                .clickable { onMonthSelected(month) }.padding(10.dp),
                                verticalArrangement = Arrangement.SpaceBetween) {
                                Text("${month}月", color=cellTextColor, fontWeight=FontWeight.SemiBold, style=MaterialTheme.typography.titleMedium)
                                Text("$mTotal 条", color=cellFaint, style=MaterialTheme.typography.bodySmall)
                            }
                        }
                        // Pads a shorter row with weighted spacers so each cell keeps a third of
                        // the width; with twelve months split in threes, every row already has
                        // three.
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
                // The legend swatches use the cell formula at raw = l / 4, giving alphas 0.06,
                // 0.145, 0.23, 0.315 and 0.40 between the two end labels.
                Box(modifier = Modifier.size(12.dp).background(NextGenColors.primary.copy(alpha=a),RoundedCornerShape(NextGenDimens.radiusSm))) {}
            }
            Text("多", color=mutedColor, style=MaterialTheme.typography.bodySmall)
        }
    }
}

// ─── 小工具组件 ───
@Composable
private fun MiniStat(label: String, value: Int, color: Color, modifier: Modifier, isDark: Boolean) {
    // Shows one counter as a card: the number in the given colour above a muted label. The card
    // background follows the theme.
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
private fun SectionTitle(title: String, textColor: Color, isDark: Boolean) {
    // A 3dp by 16dp primary-coloured bar, a 4dp gap and a semibold title make up each section
    // heading.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(modifier = Modifier.width(3.dp).height(16.dp)
            .background(NextGenColors.primary,RoundedCornerShape(NextGenDimens.radiusSm)))
        Spacer(Modifier.width(4.dp))
        Text(title, fontWeight = FontWeight.SemiBold, color = textColor)
    }
}

@Composable
private fun CodeMindMapStatsPanel(curYm: YearMonth, monthRawData: Map<YearMonth, Map<LocalDate, DayData>>, onLoadRange: (LocalDate, LocalDate) -> Unit, isDark: Boolean, onBack: () -> Unit) {
    // The range and part filters live in this panel, so they go back to "1周" and "公司" each time
    // the panel enters composition again, for example after going back and reopening mode 2.
    val rangeMode = remember { mutableStateOf("1周") }
    val partMode = remember { mutableStateOf("公司") }

    // The week range is anchored on today, while the month, quarter and year ranges follow curYm
    // from the parent screen.
    val (rangeStart, rangeEnd) = rangeStartEnd(LocalDate.now(), curYm, selectedRange(rangeMode))

    // Ask the caller to load data for the newly selected range
    LaunchedEffect(rangeStart, rangeEnd) {
        onLoadRange(rangeStart, rangeEnd)
    }

    // The cache is keyed on the range, the current part label and monthRawData. It is rebuilt when
    // a chip changes or when the caller hands in a new map after a load. aggregate reads partMode
    // itself; the selectedPart key is what invalidates the cached list on a part change.
    val items = remember(rangeStart, rangeEnd, selectedPart(partMode), monthRawData) {
        aggregate(rangeStart, rangeEnd, monthRawData, partMode)
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The mind map fills the panel and the chip rows are drawn over its top edge. onClose is
        // the parent's back action.
        CodeMindMapView(items = items, onClose = onBack)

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
                // Part chips: "公司" keeps only WORK items in aggregate and "个人" keeps only PERSONAL
                // ones. "全部" matches neither check there, so it keeps all items.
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
                // Range chips feed rangeStartEnd. A new selection changes rangeStart/rangeEnd,
                // which re-runs both the load effect and the aggregation.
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
 * Sums total over every loaded day of month m in year y; a month that is not loaded yields 0.
 */
private fun monthCnt(y: Int, stats: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>>, m: Int): Int =
    stats[YearMonth.of(y, m)]?.values?.sumOf { it.total } ?: 0

/**
 * Buckets a count into five colours, checked from the top down: zero gets a theme-dependent empty
 * colour, then 60 or more, 40–59, 20–39 and finally 1–19.
 */
private fun monthHeat(dark: Boolean, cnt: Int): Color = when {
    cnt == 0 -> if (dark) NextGenColors.nightCard else Color(0xFFF7F5F2)
    cnt >= 60 -> Color(0xFF9F1239)
    cnt >= 40 -> Color(0xFFE11D48)
    cnt >= 20 -> Color(0xFFFB7185)
    else -> Color(0xFFFDA4AF)
}

/**
 * Turns a range label into an inclusive start/end pair. Only "1周", "1月" and "1季" are matched by
 * name; any other label, "1年" included, yields the whole year of ym.
 */
private fun rangeStartEnd(
    day: LocalDate,
    ym: YearMonth,
    range: String,
): Pair<LocalDate, LocalDate> = when (range) {
    "1周" -> {
        // dayOfWeek.value is 1 for Monday through 7 for Sunday, so % 7 makes Sunday 0 and the week
        // runs Sunday to Saturday. A Wednesday (3) steps back three days, and a Sunday is its own
        // start. HeatmapCard's grid, by contrast, starts on Monday.
        val dow = day.dayOfWeek.value % 7
        val start = day.minusDays(dow.toLong())
        start to start.plusDays(6)
    }
    "1月" -> ym.atDay(1) to ym.atEndOfMonth()
    "1季" -> {
        // Integer division finds the quarter's first month. Month 8 gives (7 / 3) * 3 + 1 = 7, so
        // the range runs from the first of month 7 to the day before the first of month 10, the
        // end of month 9.
        val qStart = (((ym.monthValue - 1) / 3) * 3 + 1)
        val s = YearMonth.of(ym.year, qStart).atDay(1)
        s to s.plusMonths(3).minusDays(1)
    }
    else -> YearMonth.of(ym.year, 1).atDay(1) to YearMonth.of(ym.year, 12).atEndOfMonth()
}

/**
 * Walks every date from start to end inclusive, looks each one up through its YearMonth map and
 * turns the DayData lists into WorkCardItems, all marked DONE. Days or months absent from
 * monthlyData are skipped, so an unloaded range gives an empty list. If start is after end, the
 * loop never runs.
 */
private fun aggregate(
    start: LocalDate,
    end: LocalDate,
    monthlyData: Map<YearMonth, Map<LocalDate, DayData>>,
    filter: MutableState<String>,
): List<WorkCardItem> {
    val result = mutableListOf<WorkCardItem>()
    var d = start
    while (!d.isAfter(end)) {
        val ym = YearMonth.from(d)
        val month = monthlyData[ym]
        val dayData = month?.get(d)
        if (dayData != null) {
            // The local helper lets every list share result and the filter. The filter is read
            // from filter.value for each item: "公司" keeps only WORK, "个人" only PERSONAL, and any
            // other value keeps both.
            fun add(items: List<WorkItem>?, listType: String, category: Category) {
                items?.forEach { wi ->
                    if (filter.value == "公司" && category != Category.WORK) return@forEach
                    if (filter.value == "个人" && category != Category.PERSONAL) return@forEach
                    // The title falls back from summary to text. An item whose summary and text
                    // are both null or blank is dropped rather than shown untitled. Other null
                    // fields become empty strings.
                    val title = wi.summary?.takeUnless { it.isBlank() }
                        ?: wi.text?.takeUnless { it.isBlank() }
                        ?: return@forEach
                    result.add(
                        WorkCardItem(
                            title = title,
                            category = category,
                            state = WorkState.DONE,
                            timeText = wi.startTime ?: "",
                            snippet = wi.detail ?: "",
                            uuid = wi.uuid ?: "",
                            detail = wi.detail ?: "",
                            listType = listType,
                            startTime = wi.startTime ?: "",
                            endTime = wi.endTime ?: "",
                            location = wi.location ?: "",
                        )
                    )
                }
            }
            // Chat items count as WORK and every custom list counts as PERSONAL. listType keeps
            // the origin apart.
            add(dayData.company, "company", Category.WORK)
            add(dayData.personal, "personal", Category.PERSONAL)
            add(dayData.chat, "chat", Category.WORK)
            // Every entry of customData is added whatever its key, each as PERSONAL with listType
            // custom.
            dayData.customData?.forEach { (_, items) ->
                add(items, "custom", Category.PERSONAL)
            }
        }
        d = d.plusDays(1)
    }
    // sortedBy compares startTime strings and is stable, so items with equal startTime keep
    // insertion order: earlier day first, then company, personal, chat and custom. An empty
    // startTime sorts before any non-empty one.
    return result.sortedBy { it.startTime }
}

@Composable
private fun HeatmapCard(
    dayMap: Map<LocalDate, NextGenDataViewModel.MonthDay>,
    showSplit: Boolean,
    curYm: java.time.YearMonth,
    isDark: Boolean,
    titleColor: androidx.compose.ui.graphics.Color,
    subColor: androidx.compose.ui.graphics.Color,
) {
    // Draws the selected month as a six-week, Monday-first calendar, with each day tinted by its
    // total, optional company/personal counts and a legend. Days absent from dayMap count as 0.
    // Days after today get a neutral background whatever their count.
    GlassSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = NextGenDimens.radiusLg, shadowDp = 10.dp, shadowColor = androidx.compose.ui.graphics.Color(0xFFE11D48)) {
        Column(Modifier.padding(NextGenDimens.sp4)) {
            // 颜色分级：0 无，1 少，2-3 中，4-5 多，6+ 很多
            fun heatColor(total: Int): androidx.compose.ui.graphics.Color = when {
                // The when branches run from the top, so a total of 5 fails >= 6 and lands on the
                // >= 4 colour.
                total <= 0 -> if (isDark) NextGenColors.nightCard else androidx.compose.ui.graphics.Color(0xFFF7F5F2)
                total >= 6 -> androidx.compose.ui.graphics.Color(0xFF9F1239)
                total >= 4 -> androidx.compose.ui.graphics.Color(0xFFE11D48)
                total >= 2 -> androidx.compose.ui.graphics.Color(0xFFFB7185)
                else -> androidx.compose.ui.graphics.Color(0xFFFDA4AF)
            }
            // Subtracting 1 from dayOfWeek.value gives the number of blank cells before day 1; a
            // month that starts on Wednesday (3) leaves two.
            val firstDow = curYm.atDay(1).dayOfWeek.value - 1  // 0=周一
            val daysInMonth = curYm.lengthOfMonth()

            // 生成6周日历格子
            val cells = (0 until 42).map { i ->
                val day = i - firstDow + 1
                // Cell index i maps to day i − firstDow + 1. With firstDow 2, cells 0 and 1 are
                // null and cell 2 is day 1. Forty-two cells cover the largest case, a 31-day month
                // starting on Sunday, which needs 6 + 31 = 37. Trailing rows of nulls still take
                // up space, so the card height stays the same every month.
                if (day in 1..daysInMonth) curYm.atDay(day) else null
            }

            Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp)) {
                // 星期标签
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    listOf("一", "二", "三", "四", "五", "六", "日").forEach { dname ->
                        Text(dname, modifier = Modifier.weight(1f), color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // 日历主体
                cells.chunked(7).forEach { weekCells ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        weekCells.forEach { cell ->
                            Box(Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                                // A null cell leaves the Box lambda early and shows an empty
                                // square that keeps the grid aligned.
                                val d = cell ?: return@Box
                                val md = dayMap[d]
                                val total = md?.total ?: 0
                                val comp = md?.company ?: 0
                                val pers = md?.personal ?: 0
                                // This is compared with today on every recomposition. A future day
                                // keeps the muted background and number colour even if dayMap
                                // holds counts for it.
                                val isFuture = d.isAfter(LocalDate.now())
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(3.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(
                                            if (isFuture) (if (isDark) NextGenColors.nightBorder.copy(0.3f) else androidx.compose.ui.graphics.Color(0xFFF7F5F2))
                                            else heatColor(total)
                                        ),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        // Day number colour: muted for future or empty days, white
                                        // on the two darkest buckets (total >= 4), otherwise the
                                        // normal text colour.
                                        Text(
                                            d.dayOfMonth.toString(),
                                            color = if (isFuture) (if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary)
                                            else if (total <= 0) (if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary)
                                            else (if (total >= 4) androidx.compose.ui.graphics.Color.White
                                                  else if (isDark) NextGenColors.nightText else NextGenColors.textPrimary),
                                            fontWeight = if (total > 0) FontWeight.Bold else FontWeight.Normal,
                                            style = MaterialTheme.typography.labelSmall,
                                        )
                                        // 标注公私分割
                                        if (showSplit && total > 0) {
                                            // comp and pers are shown as stored; nothing here
                                            // checks that they add up to total.
                                            Text("公${comp}·私${pers}", color = if (total >= 4) androidx.compose.ui.graphics.Color.White else if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, fontSize = 8.sp, style = MaterialTheme.typography.labelSmall)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(NextGenDimens.sp3))
            // 色块图例
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The legend entries follow heatColor's buckets in order. In dark mode every label
                // uses the muted colour instead of its own.
                listOf(
                    Triple("无", if (isDark) NextGenColors.nightCard else androidx.compose.ui.graphics.Color(0xFFF7F5F2), androidx.compose.ui.graphics.Color(0xFF8A93A0)),
                    Triple("少", androidx.compose.ui.graphics.Color(0xFFFDA4AF), androidx.compose.ui.graphics.Color(0xFF6B7280)),
                    Triple("中", androidx.compose.ui.graphics.Color(0xFFFB7185), androidx.compose.ui.graphics.Color.White),
                    Triple("多", androidx.compose.ui.graphics.Color(0xFFE11D48), androidx.compose.ui.graphics.Color.White),
                    Triple("很多", androidx.compose.ui.graphics.Color(0xFF9F1239), androidx.compose.ui.graphics.Color.White),
                ).forEach { (label, color, contentCol) ->
                    Row(modifier = Modifier.padding(end = NextGenDimens.sp3), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(10.dp).clip(RoundedCornerShape(3.dp)).background(color))
                        Spacer(Modifier.width(4.dp))
                        Text(label, color = if (isDark) NextGenColors.nightMuted else contentCol, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

@Composable
private fun DistributionCard(total: Int, done: Int, active: Int, todo: Int, isDark: Boolean, titleColor: Color, subColor: Color) {
    GlassSurface(Modifier.fillMaxWidth(), NextGenDimens.radiusLg, elevation = 10.dp, glow = NextGenColors.primary) {
        Column(Modifier.padding(NextGenDimens.sp4)) {
            // 分段进度条
            val segs = listOf(
                Triple("已完成", done, Color(0xFF059669)),
                Triple("进行中", active, NextGenColors.primary),
                Triple("待办", todo, Color(0xFFF59E0B)),
            )
            // Coercing to at least 1 keeps the fractions below finite when all three counts are
            // zero.
            val safeTotal = (done + active + todo).coerceAtLeast(1)
            Box(Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(50)).background(if (isDark) NextGenColors.nightCard else Color(0xFFF0F0EC))) {
                var x = 0f
                segs.forEach { (_, v, color) ->
                    val w = v.toFloat() / safeTotal
                    Box(Modifier.fillMaxHeight().fillMaxWidth(x).padding(0.dp), contentAlignment = Alignment.CenterStart) {}
                    // 实际绘制用 weight 方式
                    x += w
                }
            }
            // 上面那段是占位说明，下面是真正绘制：
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(12.dp)
                    .clip(RoundedCornerShape(50)),
                verticalAlignment = Alignment.Top
            ) {
                segs.forEach { (_, v, color) ->
                    if (v > 0) Box(Modifier.weight(v.toFloat()).fillMaxHeight().background(color))
                }
            }
            Spacer(Modifier.height(NextGenDimens.sp3))
            Row(horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp4), verticalAlignment = Alignment.Top) {
                segs.forEach { (k, v, color) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
                        Spacer(Modifier.width(4.dp))
                        // The legend lists every segment, zeros included, with its raw count.
                        Text("$k $v", color = if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Reading .value during composition subscribes the calling composable, so chip taps that write
 * through the setters below recompose the panel and refresh the remember key.
 */
private fun selectedRange(rangeMode: MutableState<String>): String = rangeMode.value
private fun selectedPart(partMode: MutableState<String>): String = partMode.value
private fun setRangeMode(rangeMode: MutableState<String>, label: String) { rangeMode.value = label }
private fun setPartMode(partMode: MutableState<String>, label: String) { partMode.value = label }
