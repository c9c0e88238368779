/*
 * Shows one ISO week, Monday to Sunday, as a header with previous and next arrows above a
 * scrolling list of its seven days, and offers a dialog for jumping to any week. WeekView keeps no
 * week of its own. It derives the seven dates from the year and weekOfYear it is given. Each way
 * of moving (the arrows, a horizontal swipe past 80 pixels, or confirming the picker) only reports
 * a new year and week through onWeekChange, so the caller must pass them back in. Crossing a year
 * boundary uses that year's week count, read from December 28.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.HolidayInfo
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAdjusters
import kotlin.math.absoluteValue

/**
 * 周视图组件
 */
@Composable
fun WeekView(
    modifier: Modifier = Modifier,
    year: Int,
    weekOfYear: Int,
    selectedDate: LocalDate,
    weekData: Map<String, DayData>,
    holidays: Map<String, HolidayInfo> = emptyMap(),
    onDateSelected: (LocalDate) -> Unit,
    onWeekChange: (year: Int, weekOfYear: Int) -> Unit
) {
    // Rebuilt only when year or weekOfYear changes. The result is always seven consecutive dates
    // starting on a Monday.
    val weekDays = remember(year, weekOfYear) {
        val firstDayOfYear = LocalDate.of(year, 1, 1)
        val mondayOfFirstWeek = firstDayOfYear.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // Week 1 is the week that holds the year's first Thursday. If January 1 falls on Monday to
        // Thursday, its own week is week 1. If it falls on a Friday, the Monday on or before it
        // lies in the previous December, so week 1 starts one week later.
        val actualFirstWeek = if (firstDayOfYear.dayOfWeek.value in 1..4) mondayOfFirstWeek else mondayOfFirstWeek.plusWeeks(1)
        // Weeks are counted from that first Monday. For example, week 3 starts two weeks after it.
        val targetMonday = actualFirstWeek.plusWeeks((weekOfYear - 1).toLong())
        (0..6).map { i -> targetMonday.plusDays(i.toLong()) }
    }
    // Weeks in this year and in the one before (52 or 53): December 28 always lies in a year's last week.
    val lastWeek = LocalDate.of(year, 12, 28).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
    val lastWeekOfPrevYear = LocalDate.of(year - 1, 12, 28).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)

    // Captured once on first composition and kept across recompositions. It does not change when
    // the week changes.
    val today = remember { LocalDate.now() }

    // The horizontal distance, in pixels, dragged so far in the current gesture. It is reset to 0
    // when the gesture ends or is cancelled.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // While dragging, the animation chases the finger's offset. On release the target becomes 0,
    // so the view slides back into place.
    val animatedOffset by animateFloatAsState(
        targetValue = if (isDragging) dragOffset else 0f,
        label = "weekDrag"
    )

    val startDate = weekDays.first()
    val endDate = weekDays.last()

    var showWeekPicker by remember { mutableStateOf(false) }

    // The dialog is shown only while this flag is set. Both of its buttons clear the flag, and
    // confirming also reports the chosen week.
    if (showWeekPicker) {
        WeekPickerDialog(
            initialYear = year,
            initialWeek = weekOfYear,
            onDismiss = { showWeekPicker = false },
            onConfirm = { y, w ->
                showWeekPicker = false
                onWeekChange(y, w)
            }
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(year, weekOfYear) {
                // pointerInput is keyed on year and weekOfYear, so this gesture handler restarts
                // whenever the week changes. Without that restart, onDragEnd would keep computing
                // from the first week it captured.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        if (dragOffset.absoluteValue > 80) {
                            // A swipe must pass 80 pixels to count. A positive offset means a drag
                            // to the right, which goes back one week. A negative offset goes
                            // forward one week. Shorter drags change nothing and only snap back.
                            if (dragOffset > 0) {
                                // From week 1 this goes to the last week (52 or 53) of the previous year.
                                val newWeek = if (weekOfYear > 1) weekOfYear - 1 else lastWeekOfPrevYear
                                val newYear = if (weekOfYear > 1) year else year - 1
                                onWeekChange(newYear, newWeek)
                            } else {
                                // From the year's last week this goes to week 1 of the next year.
                                val newWeek = if (weekOfYear < lastWeek) weekOfYear + 1 else 1
                                val newYear = if (weekOfYear < lastWeek) year else year + 1
                                onWeekChange(newYear, newWeek)
                            }
                        }
                        isDragging = false
                        dragOffset = 0f
                    },
                    onDragCancel = {
                        isDragging = false
                        dragOffset = 0f
                    },
                    onHorizontalDrag = { change, drag ->
                        change.consume()
                        isDragging = true
                        dragOffset += drag
                    }
                )
            }
            .graphicsLayer {
                // The offset is applied when drawing, so the header and the list move together
                // with the finger without a new layout.
                translationX = animatedOffset
            }
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 1.dp
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Uses the same rule as a rightward swipe. From week 1 it goes to the final week
                // of the previous year.
                IconButton(onClick = {
                    val newWeek = if (weekOfYear > 1) weekOfYear - 1 else lastWeekOfPrevYear
                    val newYear = if (weekOfYear > 1) year else year - 1
                    onWeekChange(newYear, newWeek)
                }) {
                    Text("◀", style = MaterialTheme.typography.titleMedium)
                }

                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Tapping the year and week title opens the picker.
                    Text(
                        text = "${year}年 第${weekOfYear}周",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { showWeekPicker = true }
                    )
                    // Shows the Monday and the Sunday of the week as month/day. They can fall in
                    // different years, for example in week 1.
                    Text(
                        text = "${startDate.monthValue}/${startDate.dayOfMonth} - ${endDate.monthValue}/${endDate.dayOfMonth}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                // Uses the same rule as a leftward swipe. From the last week it goes to week 1 of
                // the next year.
                IconButton(onClick = {
                    val newWeek = if (weekOfYear < lastWeek) weekOfYear + 1 else 1
                    val newYear = if (weekOfYear < lastWeek) year else year + 1
                    onWeekChange(newYear, newWeek)
                }) {
                    Text("▶", style = MaterialTheme.typography.titleMedium)
                }
            }
        }

        // The list is always seven rows, one per weekday in order.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each day is a WeekDayItem card; weekData and holidays are keyed by the ISO date.
            itemsIndexed(weekDays) { index, _ ->
                WeekDayItem(weekDays, selectedDate, today, weekData, onDateSelected, holidays).invoke(this, index)
            }
        }
    }
}

/**
 * Lets the user choose a year and a week number, and reports them only on confirm. Dismissing the
 * dialog by its cancel button or by tapping outside reports nothing.
 */
@Composable
private fun WeekPickerDialog(
    initialYear: Int,
    initialWeek: Int,
    onDismiss: () -> Unit,
    onConfirm: (year: Int, week: Int) -> Unit
) {
    // The selection is seeded from the parameters only on first composition. Later changes to
    // initialYear or initialWeek do not reset it while the dialog stays open.
    var selYear by remember { mutableIntStateOf(initialYear) }
    // The grid offers weeks 1 to 53, so the starting week is clamped into that range. For example,
    // 0 becomes 1 and 60 becomes 53.
    var selWeek by remember { mutableIntStateOf(initialWeek.coerceIn(1, 53)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onConfirm(selYear, selWeek) }) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("选择周") },
        text = {
            Column {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The year steps by one in either direction with no bound.
                    IconButton(onClick = { selYear-- }) {
                        Text("◀", style = MaterialTheme.typography.titleMedium)
                    }
                    Text(
                        text = "${selYear}年",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.width(90.dp)
                    )
                    IconButton(onClick = { selYear++ }) {
                        Text("▶", style = MaterialTheme.typography.titleMedium)
                    }
                }
                (1..53).chunked(7).forEach { rowWeeks ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // chunked(7) splits weeks 1 to 53 into eight rows. Seven rows are full,
                        // and the last holds weeks 50 to 53.
                        rowWeeks.forEach { week ->
                            val isSelected = week == selWeek
                            // Each cell takes an equal share of its row. The four cells of the
                            // last row are therefore wider than the others.
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable { selWeek = week },
                                shape = RoundedCornerShape(8.dp),
                                color = if (isSelected)
                                    MaterialTheme.colorScheme.primary
                                else
                                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                            ) {
                                Text(
                                    "$week",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    color = if (isSelected)
                                        MaterialTheme.colorScheme.onPrimary
                                    else
                                        MaterialTheme.colorScheme.onSurface,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier
                                        .padding(vertical = 8.dp)
                                        .fillMaxWidth()
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}
