package com.nordavik.app.ui.calendar

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.HolidayInfo
import com.nordavik.app.data.model.TodoOverviewResponse
import java.time.LocalDate
import java.time.YearMonth

@Composable
fun MonthView(
    modifier: Modifier = Modifier,
    year: Int, month: Int,
    selectedDate: LocalDate,
    daySummaries: Map<String, DaySummary>,
    /** Public holiday lookup, keyed by ISO date string */
    holidays: Map<String, HolidayInfo> = emptyMap(),
    onDateSelected: (LocalDate) -> Unit,
    onMonthChange: (Int, Int) -> Unit,
    todoOverview: TodoOverviewResponse? = null,
    onToggleTodo: ((Int) -> Unit)? = null,
) {
    // Keyed on year and month, so these derived values are rebuilt only when the caller switches
    // months. YearMonth.of throws DateTimeException for a month outside 1..12.
    val yearMonth = remember(year, month) { YearMonth.of(year, month) }
    val firstDay = remember(yearMonth) { yearMonth.atDay(1) }
    // lengthOfMonth accounts for leap years, for example 29 for February 2024 and 28 for February
    // 2023.
    val daysInMonth = remember(yearMonth) { yearMonth.lengthOfMonth() }
    // 周日=0，周一=1 … 周六=6
    val dayOfWeekOffset = remember(firstDay) { firstDay.dayOfWeek.value % 7 }
    // remember has no key here, so the date is read once when MonthView first enters composition
    // and is not re-read on later recompositions.
    val today = remember { LocalDate.now() }

    // ── Month picker dialog state ──
    var showMonthPicker by remember { mutableStateOf(false) }
    // The dialog exists only while the flag is true. On confirm the flag is cleared before
    // onMonthChange runs, so the dialog is gone whatever month the caller picks.
    if (showMonthPicker) {
        MonthPickerDialog(
            initialYear = year,
            initialMonth = month,
            onDismiss = { showMonthPicker = false },
            onConfirm = { ny, nm ->
                showMonthPicker = false
                onMonthChange(ny, nm)
            },
        )
    }

    // ── Swipe animation state ──
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Chooses the animation target. While a drag is active the target is the raw offset, and after
    // release it becomes 0, so the content animates back to its resting position.
    var isDragging by remember { mutableStateOf(false) }
    // During a drag the target changes with every delta, so the animated value chases the finger
    // instead of jumping to it.
    val animatedOffset by animateFloatAsState(
        targetValue = if (isDragging) dragOffset else 0f,
        label = "monthDrag",
    )
    // Deltas are horizontal pixels, positive to the right, and they add up over the whole gesture
    // until onDragStopped resets the sum.
    val dragState = rememberDraggableState { delta ->
        dragOffset += delta
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            // 左右拖动切换月份
            .draggable(
                state = dragState,
                orientation = Orientation.Horizontal,
                onDragStarted = { isDragging = true },
                onDragStopped = {
                    isDragging = false
                    if (dragOffset > 150f) {
                        // 向右拖 → 上个月
                        val prev = yearMonth.minusMonths(1)
                        // minusMonths rolls the year over, so January 2024 becomes year 2023,
                        // month 12.
                        onMonthChange(prev.year, prev.monthValue)
                    } else if (dragOffset < -150f) {
                        // 向左拖 → 下个月
                        val next = yearMonth.plusMonths(1)
                        // plusMonths rolls over the other way, so December 2024 becomes year 2025,
                        // month 1.
                        onMonthChange(next.year, next.monthValue)
                    }
                    dragOffset = 0f
                },
            )
            .graphicsLayer { translationX = animatedOffset },
    ) {
        // ── Month header ──
        MonthHeader(
            year = year, month = month,
            onTitleClick = { showMonthPicker = true },
            onPrevMonth = {
                val prev = yearMonth.minusMonths(1)
                onMonthChange(prev.year, prev.monthValue)
            },
            onNextMonth = {
                val next = yearMonth.plusMonths(1)
                onMonthChange(next.year, next.monthValue)
            },
        )

        // ── Weekday headers (日→六) ──
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
            // Labels run Sunday to Saturday to match dayOfWeekOffset. java.time numbers Monday as
            // 1 and Sunday as 7, so % 7 puts Sunday at 0. A month starting on a Wednesday (value
            // 3) gets three blank leading cells.
            listOf("日", "一", "二", "三", "四", "五", "六").forEach { day ->
                Text(
                    text = day, modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // ── Day grid ──
        val cells = dayOfWeekOffset + daysInMonth
        // Ceiling division of cells by 7. With offset 5 and 31 days there are 36 cells, so
        // (36+6)/7 = 6 rows. A 28-day February starting on Sunday has 28 cells, which gives
        // exactly 4 rows.
        val rows = (cells + 6) / 7

        Column(Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
            for (row in 0 until rows) {
                Row(Modifier.fillMaxWidth().height(72.dp)) {
                    for (col in 0 until 7) {
                        // Converts a grid position to a day of the month. With offset 3, row 0 col
                        // 0 gives 0+0-3+1 = -2 (blank) and row 0 col 3 gives 1. Positions past the
                        // last day give values above daysInMonth.
                        val dayIndex = row * 7 + col - dayOfWeekOffset + 1
                        val isValid = dayIndex in 1..daysInMonth

                        // Blank positions still get an empty weighted Box, so every row keeps
                        // seven equal columns and the days stay under the right weekday.
                        Box(Modifier.weight(1f).fillMaxHeight().padding(1.dp)) {
                            if (isValid) {
                                // Only reached when dayIndex is in 1..daysInMonth, so LocalDate.of
                                // cannot be given a day outside the month here.
                                val date = LocalDate.of(year, month, dayIndex)
                                val isSelected = date == selectedDate
                                val isToday = date == today
                                // LocalDate.toString gives ISO yyyy-MM-dd, for example
                                // "2024-03-05". Keys in daySummaries and holidays must use exactly
                                // this form, or no lookup will match.
                                val summary = daySummaries[date.toString()]
                                // Weekend is decided by column, which holds only because the grid
                                // starts on Sunday (col 0) and ends on Saturday (col 6).
                                val isWeekend = col == 0 || col == 6

                                // The whole cell is the tap target. For today the tint is drawn
                                // twice, once by the background modifier and once by the Surface
                                // color, and today also gets an outlined border whether or not it
                                // is selected.
                                Surface(
                                    onClick = { onDateSelected(date) },
                                    modifier = Modifier.fillMaxSize().then(
                                        if (isToday) {
                                            Modifier.background(
                                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
                                                shape = RoundedCornerShape(8.dp)
                                            )
                                        } else Modifier
                                    ),
                                    shape = RoundedCornerShape(8.dp),
                                    color = when {
                                        // Order matters: when today is also the selected date, the
                                        // selected container color wins over the today tint.
                                        isSelected -> MaterialTheme.colorScheme.primaryContainer
                                        isToday -> MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
                                        else -> MaterialTheme.colorScheme.surface
                                    },
                                    border = if (isToday) ButtonDefaults.outlinedButtonBorder else null,
                                    shadowElevation = if (isSelected) 2.dp else 0.dp,
                                ) {
                                    Column(
                                        Modifier.padding(3.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // Day number
                                        Text(
                                            text = dayIndex.toString(),
                                            color = when {
                                                // Selected and today share the primary color. The
                                                // weekend red applies only to days that are neither.
                                                isSelected -> MaterialTheme.colorScheme.primary
                                                isToday -> MaterialTheme.colorScheme.primary
                                                isWeekend -> MaterialTheme.colorScheme.error.copy(alpha = 0.6f)
                                                else -> MaterialTheme.colorScheme.onSurface
                                            },
                                            fontWeight = if (isToday || isSelected)
                                                FontWeight.Bold else FontWeight.Medium,
                                            fontSize = 13.sp,
                                        )
                                        // Holiday / 节假日标签
                                        val holiday = holidays[date.toString()]
                                        // The tag appears for any entry in the map. isHoliday only
                                        // picks between the error tint and the muted tint, and the
                                        // name is cut to its first three characters.
                                        if (holiday != null) {
                                            Text(
                                                text = holiday.name.take(3),
                                                fontSize = 8.sp,
                                                lineHeight = 10.sp,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                                color = if (holiday.isHoliday)
                                                    MaterialTheme.colorScheme.error.copy(alpha = 0.85f)
                                                else
                                                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                                            )
                                        }
                                        // Count labels: 公司 / 个人，每种独立一行
                                        if (summary != null) {
                                            Spacer(Modifier.height(1.dp))
                                            // Each count line appears only when its count is above
                                            // zero. A summary with both counts at 0 adds just the
                                            // 1.dp spacer.
                                            if (summary.companyCount > 0) {
                                                Text(
                                                    text = "公司${summary.companyCount}",
                                                    fontSize = 9.sp,
                        lineHeight = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                                                    color = MaterialTheme.colorScheme.primary,
                                                )
                                            }
                                            // Personal counts use the tertiary color, so they read
                                            // apart from the primary-colored company line above.
                                            if (summary.personalCount > 0) {
                                                Text(
                                                    text = "个人${summary.personalCount}",
                                                    fontSize = 9.sp,
                        lineHeight = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                                                    color = MaterialTheme.colorScheme.tertiary,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // ── 待办汇总 ──
        val pending = todoOverview?.pending.orEmpty()
        // A null overview yields two empty lists, so the panel below is skipped entirely.
        val overdue = todoOverview?.overdue.orEmpty()
        // The panel shows only when at least one list has items. The header counts come from
        // pendingCount and overdueCount, not from the list sizes, so the two can differ.
        if (pending.isNotEmpty() || overdue.isNotEmpty()) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                tonalElevation = 1.dp,
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "📋 待办汇总",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(Modifier.weight(1f))
                        // A missing overview count is shown as 0. The text turns to the error
                        // color only when overdueCount is above zero.
                        Text(
                            "待办 ${todoOverview?.pendingCount ?: 0} · 逾期 ${todoOverview?.overdueCount ?: 0}",
                            color = if ((todoOverview?.overdueCount ?: 0) > 0) {
                                MaterialTheme.colorScheme.error
                            } else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    val shown = (overdue + pending.filter { p -> overdue.none { it.id == p.id } })
                        .take(20)
                    if (shown.isEmpty()) {
                        Text(
                            "暂无未完成待办 🎉",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    } else {
                        // Tapping the row or the checkbox makes the same onToggleTodo call, and
                        // nothing happens when the callback is null. The checkbox is always drawn
                        // unchecked, so an item only looks different once the caller supplies a
                        // changed overview.
                        shown.forEach { t ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp)
                                    .clickable { onToggleTodo?.invoke(t.id) },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Checkbox(
                                    checked = false,
                                    onCheckedChange = { onToggleTodo?.invoke(t.id) },
                                )
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        t.title.orEmpty(),
                                        style = MaterialTheme.typography.bodyMedium,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    // Builds the secondary line from the date, a due date only
                                    // when it differs from the date, and a section label.
                                    // "personal" maps to 个人 and any other non-null section to 公司.
                                    // For example, date "2024-05-01", the same due date and
                                    // section "work" give "2024-05-01 · 公司".
                                    val meta = buildString {
                                        if (!t.date.isNullOrBlank()) append(t.date)
                                        if (!t.dueDate.isNullOrBlank() && t.dueDate != t.date) {
                                            append(" · 截止${t.dueDate}")
                                        }
                                        if (t.section != null) {
                                            append(" · "); append(
                                                if (t.section == "personal") "个人" else "公司",
                                            )
                                        }
                                    }
                                    // Skips the secondary line when none of the fields above added
                                    // anything.
                                    if (meta.isNotBlank()) {
                                        Text(
                                            meta,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                }
                            }
                        }
                        // Recomputes the merged, de-duplicated size before the 20-item cap to
                        // count the hidden items. For example, 26 items show 20 rows and then "…还有
                        // 6 条".
                        val rest = (overdue + pending.filter { p -> overdue.none { it.id == p.id } }).size
                        if (rest > 20) {
                            Text(
                                "…还有 ${rest - 20} 条",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────
// Header: ◀  YYYY年M月  ▶  (tap title → month picker)
// ─────────────────────────────────────────────────────────────

@Composable
private fun MonthHeader(
    year: Int, month: Int,
    onTitleClick: () -> Unit,
    onPrevMonth: () -> Unit, onNextMonth: () -> Unit,
) {
    // Stateless: the title text and both arrows only forward clicks to the callbacks supplied by
    // MonthView.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            IconButton(onClick = onPrevMonth) {
                Icon(Icons.Default.ChevronLeft, contentDescription = "上个月",
                    tint = MaterialTheme.colorScheme.onSurface)
            }

            // The month is printed without zero padding, for example "2024年3月".
            Text(
                text = "$year" + "年" + "$month" + "月",
                modifier = Modifier.clickable { onTitleClick() },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )

            IconButton(onClick = onNextMonth) {
                Icon(Icons.Default.ChevronRight, contentDescription = "下个月",
                    tint = MaterialTheme.colorScheme.onSurface)
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────
// Month Picker Dialog — 年+月 选择器
// ─────────────────────────────────────────────────────────────

@Composable
private fun MonthPickerDialog(
    initialYear: Int, initialMonth: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int, Int) -> Unit,
) {
    // Seeded once from the initial values. Because MonthView removes the dialog from composition
    // when it closes, every reopening starts again from the month currently shown. Cancelling
    // throws the selection away.
    var selYear  by remember { mutableIntStateOf(initialYear) }
    var selMonth by remember { mutableIntStateOf(initialMonth) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择月份", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                // ── 年份选择行 ──
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The year buttons change selYear with no lower or upper bound here.
                    IconButton(onClick = { selYear-- }) {
                        Icon(Icons.Default.ChevronLeft, "上年")
                    }
                    Text(
                        "${selYear}年",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.width(90.dp),
                        textAlign = TextAlign.Center,
                    )
                    IconButton(onClick = { selYear++ }) {
                        Icon(Icons.Default.ChevronRight, "下年")
                    }
                }

                // ── 月份选择网格 (3 列 × 4 行) ──
                (1..12).chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // chunked(3) splits 1..12 into four rows of three, and clicking a tile
                        // only updates the local selection.
                        row.forEach { m ->
                            val isSelected = (m == selMonth)
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable { selMonth = m },
                                shape = RoundedCornerShape(8.dp),
                                color = if (isSelected)
                                    MaterialTheme.colorScheme.primary
                                else
                                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                            ) {
                                Text(
                                    text = "${m}月",
                                    modifier = Modifier
                                        .padding(vertical = 10.dp),
                                    textAlign = TextAlign.Center,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                    fontSize = 13.sp,
                                    lineHeight = 16.sp,
                                    softWrap = false,
                                    color = if (isSelected)
                                        MaterialTheme.colorScheme.onPrimary
                                    else MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(selYear, selMonth) }) {
                // Confirm hands the local year and month to the caller, and the caller closes the
                // dialog before calling onMonthChange.
                Text("确定")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Dismiss goes through the same onDismiss as tapping outside the dialog, so no
                // month change is reported.
                Text("取消")
            }
        },
    )
}
