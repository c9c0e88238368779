package com.nordavik.app.ui.calendar

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.CustomSectionInfo
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.ScheduleEvent
import com.nordavik.app.data.model.SettingsResponse
import com.nordavik.app.data.model.TodoItem
import com.nordavik.app.data.model.WorkItem
import com.nordavik.app.ui.theme.AppLayout
import java.time.LocalDate
import kotlin.math.roundToInt

/**
 * The day screen in the TILE, KANBAN and TIMELINE_BANNER layouts. A tap on an item shows its details, a long press
 * (or the card's menu) opens [DailyLayoutMenuContent]: details, edit, delete. Swiping changes the day.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyLayoutContent(
    layout: AppLayout,
    modifier: Modifier = Modifier,
    selectedDate: LocalDate,
    dayData: DayData?,
    settings: SettingsResponse? = null,
    isLoading: Boolean = false,
    showCompany: Boolean = true,
    showPersonal: Boolean = true,
    showChat: Boolean = true,
    sectionNicknames: Map<String, String> = emptyMap(),
    customSections: List<CustomSectionInfo> = emptyList(),
    todos: List<TodoItem> = emptyList(),
    schedules: List<ScheduleEvent> = emptyList(),
    onDateChange: ((LocalDate) -> Unit)? = null,
    onUpdateItem: (String, String, String, String, String, String, String, String, String) -> Unit = { _, _, _, _, _, _, _, _, _ -> },
    onDeleteItem: ((String, String) -> Unit)? = null,
    onToggleTodo: (Int) -> Unit = {},
    // Handed on by the day route for the todo/schedule and AI parts.
    onUpdateTodo: ((Int, String) -> Unit)? = null,
    onToggleSchedule: ((Int) -> Unit)? = null,
    onStopAiRecording: ((String, String) -> Unit)? = null,
) {
    val date = selectedDate
    val itemMenuTarget = remember { mutableStateOf<Triple<String, String, WorkItem>?>(null) }
    val itemClickTarget = remember { mutableStateOf<Triple<String, String, WorkItem>?>(null) }
    val editTarget = remember { mutableStateOf<Triple<String, String, WorkItem>?>(null) }
    val showEdit = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Triple<String, String, String>?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val onClickItem: (String, Int, WorkItem) -> Unit = { sec, _, item -> itemClickTarget.value = Triple(sec, item.uuid ?: "", item) }
    val onLongClickItem: (String, Int, WorkItem) -> Unit = { sec, _, item -> itemMenuTarget.value = Triple(sec, item.uuid ?: "", item) }
    val day = dayData ?: DayData()
    val sections = listOfNotNull(
        ("company" to (sectionNicknames["company"] ?: "💼 公司")).takeIf { showCompany },
        ("personal" to (sectionNicknames["personal"] ?: "🏠 个人")).takeIf { showPersonal },
        ("chat" to (sectionNicknames["chat"] ?: "💬 聊天")).takeIf { showChat },
    ) + customSections.mapNotNull { cs -> cs.key?.let { it to "${cs.emoji ?: ""} ${sectionNicknames[it] ?: cs.label ?: it}".trim() } }
    fun itemsOf(sec: String): List<WorkItem> = when (sec) {
        "company" -> day.company
        "personal" -> day.personal
        "chat" -> day.chat
        else -> day.customData?.get(sec)
    }.orEmpty()

    when (layout) {
        AppLayout.KANBAN -> LazyRow(modifier.fillMaxHeight()) {
            item { Column { TileHeader(date) } }
            if (showCompany) item { CompanyKanbanSection(sectionNicknames, onDateChange ?: {}, date, dayData, todos, onClickItem, onLongClickItem, onToggleTodo) }
            if (showPersonal) item { KanbanPersonalItem(date, day, todos, sectionNicknames, onClickItem, onLongClickItem, onToggleTodo, onDateChange ?: {}) }
            item { KanbanScheduleItem(date, schedules, onDateChange ?: {}) }
            if (showChat) item { KanbanChatItem(date, day, sectionNicknames, onClickItem, onLongClickItem, onDateChange ?: {}) }
        }
        AppLayout.TIMELINE_BANNER -> {
            // All shown items in one time line, by start time; items without a time go last.
            val all = sections.flatMap { (sec, _) -> itemsOf(sec).map { sec to it } }
                .sortedBy { it.second.startTime.resolveTimeMinutes() ?: Int.MAX_VALUE }
            LazyColumn(modifier) {
                item { TileHeader(date) }
                if (isLoading && dayData == null) item { Text("加载中…", Modifier.padding(16.dp)) }
                items(all.size) { i ->
                    val (sec, item) = all[i]
                    WorkItemTimelineItem(item, i == 0, i == all.lastIndex, { onClickItem(sec, i, item) }, { onLongClickItem(sec, i, item) })
                }
            }
        }
        else -> {
            // TILE: one tile per section; a horizontal swipe of more than 150px changes the day.
            val tileDrag = remember { mutableFloatStateOf(0f) }
            val tileDragging = remember { mutableStateOf(false) }
            val collapsed = remember { mutableStateMapOf<String, Boolean>() }
            LazyColumn(
                modifier
                    .offset { IntOffset(if (tileDragging.value) (tileDrag.floatValue / 3).roundToInt() else 0, 0) }
                    .pointerInput(date) {
                        detectHorizontalDragGestures(
                            onDragEnd = TileDragEndAction(tileDrag, tileDragging, onDateChange, date),
                            onDragCancel = TileDragCancelAction(tileDrag, tileDragging),
                            onHorizontalDrag = { change, dx -> TileDragMoveAction(tileDrag, tileDragging)(change, androidx.compose.ui.geometry.Offset(dx, 0f)) }
                        )
                    }
            ) {
                item { TileHeaderItem(date) }
                if (isLoading && dayData == null) item { Text("加载中…", Modifier.padding(16.dp)) }
                for ((sec, label) in sections) {
                    val list = itemsOf(sec)
                    item(key = "tile_$sec") {
                        SectionTitle(label, list.size, isCollapsed(collapsed, sec), ToggleSectionAction(sec, collapsed))
                    }
                    if (!isCollapsed(collapsed, sec)) items(list.size, key = { "tile_${sec}_$it" }) { i ->
                        WorkItemCard(list[i], sec, i, false, { onClickItem(sec, i, list[i]) }, { onLongClickItem(sec, i, list[i]) })
                    }
                }
                if (todos.isNotEmpty()) item { SectionTitle("📋 待办", todos.size, false) {} }
                items(todos.size) { KanbanTodo(todos[it], onToggleTodo) }
                if (schedules.isNotEmpty()) item { SectionTitle("📅 日程", schedules.size, false) {} }
                items(schedules.size) { KanbanSchedule(schedules[it]) }
            }
        }
    }

    itemMenuTarget.value?.let { (sec, idx, item) ->
        Dialog(onDismissRequest = CloseMenuAction(itemMenuTarget)) {
            Surface(shape = MaterialTheme.shapes.large) {
                DailyLayoutMenuContent(item.summary ?: item.text ?: "", sec, idx, item, itemMenuTarget, itemClickTarget, editTarget, showEdit, deleteTarget, showDeleteConfirm)()
            }
        }
    }
    itemClickTarget.value?.let { (_, _, item) ->
        AlertDialog(
            onDismissRequest = { itemClickTarget.value = null },
            title = { Text(item.summary ?: item.text ?: "") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    val meta = listOfNotNull(
                        listOfNotNull(item.startTime?.takeIf { it.isNotBlank() }, item.endTime?.takeIf { it.isNotBlank() }).joinToString("-").ifBlank { null },
                        item.location?.takeIf { it.isNotBlank() }?.let { "📍$it" }
                    ).joinToString("  ")
                    if (meta.isNotEmpty()) Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    DetailRenderContent(item.detail ?: item.details?.joinToString("\n") ?: "")()
                }
            },
            confirmButton = { TextButton(onClick = { itemClickTarget.value = null }) { Text("关闭") } }
        )
    }
    val edit = editTarget.value
    if (showEdit.value && edit != null) {
        val state = remember(edit) { mutableStateOf<Triple<String, String, WorkItem>?>(edit) }
        if (state.value == null) showEdit.value = false
        else EditItemDialog(edit.first, edit.second, edit.third, date, sectionNicknames["company"] ?: "公司", sectionNicknames["personal"] ?: "个人", state, onUpdateItem)
    }
    val del = deleteTarget.value
    if (showDeleteConfirm.value && del != null) {
        AlertDialog(
            onDismissRequest = CancelDeleteAction(showDeleteConfirm),
            title = { Text("删除条目") },
            text = { Text("确定删除「${del.third}」？") },
            confirmButton = { TextButton(onClick = ConfirmDeleteAction(onDeleteItem, del.first, del.second, showDeleteConfirm)) { Text("删除", color = MaterialTheme.colorScheme.error) } },
            dismissButton = { TextButton(onClick = CancelDeleteAction(showDeleteConfirm)) { Text("取消") } }
        )
    }
}
