package com.nordavik.app.ui.calendar

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.ScheduleEvent
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.WorkItem
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/** Collapsed flags of the day view's sections, by section key; a missing key is expanded. */
fun isCollapsed(collapsedSections: SnapshotStateMap<String, Boolean>, key: String): Boolean = collapsedSections[key] == true

/**
 * Flips the flag in place, so any composable that reads this SnapshotStateMap recomposes. A
 * missing key reads as expanded (false), so the first toggle stores true and collapses the
 * section.
 */
fun toggleCollapse(collapsedSections: SnapshotStateMap<String, Boolean>, key: String) {
    collapsedSections[key] = !isCollapsed(collapsedSections, key)
}

/** "HH:mm" (or "H:mm") as minutes of the day; null when blank or not a time. */
fun String?.resolveTimeMinutes(): Int? {
    // Only the start of the string is matched, and either an ASCII or a full-width colon is
    // accepted. "  08:05 pm" gives 8 and 5, and a null receiver returns null before the regex
    // runs.
    val m = Regex("^\\s*(\\d{1,2})[:：](\\d{2})").find(this ?: return null) ?: return null
    val h = m.groupValues[1].toInt()
    val min = m.groupValues[2].toInt()
    // The range check turns an impossible time into null. "9:30" gives 9 * 60 + 30 = 570, while
    // "24:00" and "7:60" both give null.
    return if (h in 0..23 && min in 0..59) h * 60 + min else null
}

/**
 * Blank and null times are dropped before joining. Start "09:00" with end "10:30" gives
 * "09:00-10:30", a start alone gives "09:00" with no dash, and two blanks give "".
 */
private fun timeRange(item: WorkItem): String = listOfNotNull(
    item.startTime?.takeIf { it.isNotBlank() }, item.endTime?.takeIf { it.isNotBlank() }
).joinToString("-")

@Composable
fun SectionTitle(title: String, count: Int, collapsed: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(if (collapsed) Icons.Default.KeyboardArrowRight else Icons.Default.KeyboardArrowDown, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(title, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface)
        Spacer(Modifier.width(6.dp))
        Text("$count", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun MenuActionRow(icon: ImageVector, label: String, isDestructive: Boolean = false, onClick: () -> Unit) {
    val color = if (isDestructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(14.dp))
        Text(label, color = color, fontSize = 15.sp)
    }
}

/** One work item as a card: summary (or text), time range, location and the start of its detail. */
@Composable
fun WorkItemCard(item: WorkItem, section: String, index: Int, isHighlighted: Boolean, onEdit: () -> Unit, onMenu: (() -> Unit)?) {
    // The highlight border is chained before clickable and uses the card's own 12 dp corner
    // radius, so it follows the card outline. Without a highlight, an empty Modifier leaves the
    // chain unchanged.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
            .then(if (isHighlighted) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp)) else Modifier)
            .clickable(onClick = onEdit),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
    ) {
        Row(Modifier.padding(start = 14.dp, top = 10.dp, bottom = 10.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the space left after the optional menu button, so
            // long titles never push the button off the row.
            Column(Modifier.weight(1f)) {
                Text(item.summary ?: item.text ?: "", fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface)
                val time = timeRange(item)
                // Time and location are joined by two spaces. Only the location gets the pin
                // prefix, and each is dropped when blank, so the line can be just a time, just a
                // place, or nothing.
                val meta = listOfNotNull(time.ifBlank { null }, item.location?.takeIf { it.isNotBlank() }?.let { "📍$it" }).joinToString("  ")
                if (meta.isNotEmpty()) Text(meta, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // A single detail string wins over the details list. The list is joined with
                // newlines, and maxLines = 2 below cuts it to the first two lines with an
                // ellipsis.
                val detail = item.detail ?: item.details?.joinToString("\n")
                if (!detail.isNullOrBlank()) Text(detail, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A null onMenu hides the button entirely, so rows without a menu get the full width
            // for text.
            if (onMenu != null) IconButton(onClick = onMenu) { Icon(Icons.Default.MoreVert, contentDescription = "操作：" + (item.summary ?: item.text ?: "")) }
        }
    }
}

/** One work item on a vertical time line: a dot with its time, and the text to the right. */
@Composable
fun WorkItemTimelineItem(item: WorkItem, isFirst: Boolean, isLast: Boolean, onEdit: () -> Unit, onMenu: (() -> Unit)?) {
    val line = MaterialTheme.colorScheme.outlineVariant
    Row(Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(horizontal = 16.dp)) {
        // A fixed 44 dp width keeps the dots of every row in one column, whether the start time is
        // present or blank.
        Text(item.startTime?.takeIf { it.isNotBlank() } ?: "", fontSize = 12.sp, modifier = Modifier.width(44.dp).padding(top = 10.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.width(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The top and bottom line pieces meet the neighbouring rows. Making them transparent
            // for the first and last item makes the line start and end at a dot instead of running
            // past it.
            Box(Modifier.width(2.dp).height(10.dp).background(if (isFirst) Color.Transparent else line))
            Box(Modifier.size(10.dp).background(MaterialTheme.colorScheme.primary, CircleShape))
            Box(Modifier.width(2.dp).height(30.dp).background(if (isLast) Color.Transparent else line))
        }
        Column(Modifier.weight(1f).padding(start = 8.dp, top = 6.dp, bottom = 6.dp)) {
            Text(item.summary ?: item.text ?: "", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
            item.location?.takeIf { it.isNotBlank() }?.let { Text("📍$it", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        if (onMenu != null) IconButton(onClick = onMenu) { Icon(Icons.Default.MoreVert, contentDescription = "操作：" + (item.summary ?: item.text ?: "")) }
    }
}

@Composable
fun TodoItemRow(todo: TodoItem, onToggle: () -> Unit, onDelete: () -> Unit, onPomodoro: () -> Unit, onDetailClick: () -> Unit, onDeleteClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onDetailClick).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = todo.done != 0, onCheckedChange = TodoToggleAction(onToggle))
        Column(Modifier.weight(1f)) {
            Text(todo.title ?: "", fontSize = 14.sp, textDecoration = if (todo.done != 0) TextDecoration.LineThrough else null)
            // The due date gets a prefix and the remark does not. Both are dropped when blank, and
            // the line is cut to one row.
            val sub = listOfNotNull(todo.dueDate?.takeIf { it.isNotBlank() }?.let { "截止 $it" }, todo.remark?.takeIf { it.isNotBlank() }).joinToString("  ")
            if (sub.isNotEmpty()) Text(sub, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The tomato text has its own clickable, so a tap on it goes to onPomodoro instead of the
        // row's onDetailClick.
        Text("🍅", modifier = Modifier.clickable(onClick = onPomodoro).padding(8.dp))
        IconButton(onClick = onDeleteClick) { Icon(Icons.Default.Delete, contentDescription = "删除") }
    }
}

@Composable
fun ScheduleItemRow(e: ScheduleEvent, onDelete: () -> Unit, onDetailClick: () -> Unit = {}, onDeleteClick: () -> Unit = onDelete) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onDetailClick).padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(e.title ?: "", fontSize = 14.sp)
            // The inner join builds the time range and ifBlank turns "" into null, so the outer
            // join drops it. A location alone then shows without a leading separator.
            val sub = listOfNotNull(
                listOfNotNull(e.startTime?.takeIf { it.isNotBlank() }, e.endTime?.takeIf { it.isNotBlank() }).joinToString("-").ifBlank { null },
                e.location?.takeIf { it.isNotBlank() }?.let { "📍$it" }
            ).joinToString("  ")
            if (sub.isNotEmpty()) Text(sub, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        IconButton(onClick = onDeleteClick) { Icon(Icons.Default.Delete, contentDescription = "删除") }
    }
}

/** The day number in a small badge; white on the caller's primary background for today. */
@Composable
fun DayNumberBadge(date: LocalDate, isToday: Boolean) {
    Text(
        "${date.dayOfMonth}",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = if (isToday) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    )
}

/** Header of the tile layout: date badge, month and weekday. */
@Composable
fun TileHeader(date: LocalDate) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The badge background is primary only when the date equals today's date in the system
        // default zone. DayNumberBadge gets the same flag so its text switches to onPrimary on
        // that background.
        Box(Modifier.background(if (date == LocalDate.now()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))) {
            DayNumberBadge(date, date == LocalDate.now())
        }
        Spacer(Modifier.width(10.dp))
        // The weekday name is localised with Locale.CHINA, while the year and month come from the
        // numeric fields of the date.
        Text("${date.year}年${date.monthValue}月 ${date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.CHINA)}", fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/** A kanban column; a vertical drag of more than 120px changes the day when [onDateChange] is given. */
@Composable
fun KanbanColumn(title: String, color: Color, width: Dp, onDateChange: ((LocalDate) -> Unit)?, date: LocalDate?, content: @Composable ColumnScope.() -> Unit) {
    // The accumulated drag distance is remembered across recompositions and shared by the end,
    // cancel and change handlers below.
    val kanDrag = remember { mutableFloatStateOf(0f) }
    Column(
        Modifier.width(width).fillMaxHeight().padding(6.dp)
            .background(color.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .pointerInput(date) {
                detectVerticalDragGestures(
                    onDragEnd = KanbanColumnDragEnd(onDateChange, date, { true }, { true }, kanDrag),
                    onDragCancel = KanbanColumnDragReset(kanDrag),
                    onVerticalDrag = { change, dy -> KanbanColumnDragChange(kanDrag)(change, androidx.compose.ui.geometry.Offset(0f, dy)) }
                )
            }
    ) {
        Text(title, modifier = Modifier.padding(10.dp), fontWeight = FontWeight.Bold, color = color)
        // Only the inner column scrolls, so the title stays fixed at the top of the column.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            content()
        }
    }
}

/**
 * combinedClickable is an experimental foundation API, hence the opt-in for the long-press
 * handler.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KanbanItem(item: WorkItem, onClick: () -> Unit, onLongClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick), shape = RoundedCornerShape(8.dp)) {
        Column(Modifier.padding(8.dp)) {
            Text(item.summary ?: item.text ?: "", fontSize = 13.sp)
            val time = timeRange(item)
            // The time line is omitted when timeRange returns "", that is when both times are
            // blank or null.
            if (time.isNotEmpty()) Text(time, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun KanbanTodo(todo: TodoItem, onToggle: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = todo.done != 0, onCheckedChange = { onToggle(todo.id) })
        Text(todo.title ?: "", fontSize = 13.sp, textDecoration = if (todo.done != 0) TextDecoration.LineThrough else null)
    }
}

@Composable
fun KanbanSchedule(e: ScheduleEvent) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        Column(Modifier.padding(8.dp)) {
            Text(e.title ?: "", fontSize = 13.sp)
            // The same start-end join as timeRange, applied to a schedule event instead of a
            // WorkItem.
            val time = listOfNotNull(e.startTime?.takeIf { it.isNotBlank() }, e.endTime?.takeIf { it.isNotBlank() }).joinToString("-")
            if (time.isNotEmpty()) Text(time, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
