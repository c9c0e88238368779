/*
 * Builds the logged-in home screen and holds all of its transient UI state, while the data and
 * every action come from the caller. The tab area is padded 64 dp at the bottom, and the record
 * ball and NavBarContent are drawn over that space. Everything declared later in the root Box,
 * such as the record sheet, image-mode dialog, long-press menu, detail and edit dialogs, space,
 * report, about, AI profile and settings, stacks on top in declaration order. Item menus route to
 * onEditRawDay, onDeleteRawDayRecord or onDeleteRecord. The record flow passes text through
 * onRecognize, tags each request with a generation value, and on confirm hands the raw text to
 * onConfirmMediaRecord.
 */
package com.nordavik.app.ui.nextgen

import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nordavik.app.ui.dailyreport.DailyReportListScreen
import com.nordavik.app.ui.dailyreport.DailyReportScreen
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.ui.space.SpaceManageScreen
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.app.viewmodel.saveCustomSection
import com.nordavik.app.viewmodel.saveSectionNicknames
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.model.DayData
import com.nordavik.app.ui.nextgen.components.RecordBall
import com.nordavik.app.ui.nextgen.theme.NextGenAccent
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.theme.bgPair
import com.nordavik.app.ui.nextgen.theme.primary
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.time.LocalDate
import java.time.YearMonth

/**
 * The logged-in NextGen home: the four tabs of NavBarContent (timeline, AI, stats, mine), the record
 * ball with its AI record sheet, the image mode dialog, the item menus and the settings sheet.
 */
@Composable
fun NextGenHome(
    scanCamLauncher: ActivityResultLauncher<String>,
    onScanCam: () -> Unit,
    showImgModeDialog: Boolean,
    onOcrFromExisting: () -> Unit,
    onConfirmImg: (String) -> Unit,
    timelineItems: List<WorkCardItem>,
    timelineLoading: Boolean,
    timelineError: String?,
    monthCounts: Map<LocalDate, Int>,
    monthData: Map<YearMonth, Map<LocalDate, NextGenDataViewModel.MonthDay>>,
    monthRawData: Map<YearMonth, Map<LocalDate, DayData>>,
    onSelectDate: (LocalDate) -> Unit,
    onEditRawDay: (WorkCardItem, ItemAction) -> Unit,
    onDeleteRecord: (WorkCardItem, LocalDate) -> Unit,
    accent: NextGenAccent,
    onAccentChange: (NextGenAccent) -> Unit,
    selectedDate: LocalDate,
    darkTheme: Boolean,
    onDarkThemeChange: () -> Unit,
    onLogout: () -> Unit,
    onRefreshTimeline: () -> Unit,
    onRefreshTimelineMonth: (Int, Int) -> Unit,
    onRecognize: (String, (List<Map<String, String>>) -> Unit) -> Unit,
    onClearToast: () -> Unit,
    aiBalance: String,
    balanceLoading: Boolean,
    useServerKey: Boolean,
    onVerifyAiKey: (String, (Boolean, String) -> Unit) -> Unit,
    onToggleUseServerKey: () -> Unit,
    onSaveAiKey: (String) -> Unit,
    onLoadBalance: () -> Unit,
    currentAiKeyMasked: String,
    onUpdateAutoSyncInterval: (Int) -> Unit,
    onAiPrompt: (String, (String) -> Unit) -> Unit,
    onAiConfirmWriteback: (String) -> Unit,
    onVoiceRecord: (String, (String) -> Unit) -> Unit,
    onRequestMicPermission: () -> Unit,
    onLoadRange: (LocalDate, LocalDate) -> Unit,
    onDeleteRawDayRecord: (LocalDate, WorkCardItem) -> Unit,
    onUpdateItemDetail: (WorkCardItem, String, String, String, String, String) -> Unit = { _, _, _, _, _, _ -> },
    onConfirmMediaRecord: (String, String, String, String, String) -> Unit = { _, _, _, _, _ -> },
    onHideImgModeDialog: () -> Unit = {},
    onOpenOcrSettings: () -> Unit = {},
    onLoadAiProfile: ((String) -> Unit) -> Unit = {},
    onSaveAiProfile: (String, (Boolean) -> Unit) -> Unit = { _, _ -> },
    onShowImgModeDialog: () -> Unit = onOcrFromExisting,
) {
    // The tab is local state. NavBarContent and the Mine quick actions both write to this same
    // object.
    val currentTab = remember { mutableStateOf(NextGenTab.TIMELINE) }
    // This value is shared with NavBarContent, which receives it together with the tab state.
    val lastTimelineTap = remember { mutableLongStateOf(0L) }
    // TimelineContent is created only once and keeps this state object. Overwriting the value on
    // every recomposition is what lets it see new timelineItems without being rebuilt.
    val localItems = remember { mutableStateOf(timelineItems) }
    localItems.value = timelineItems
    // These flags and the selected and long-pressed item slots are shared with TimelineContent. A
    // tap or long press there sets them, and the dialogs further down react to them.
    val showCodeMap = remember { mutableStateOf(false) }
    val showWork = remember { mutableStateOf(true) }
    val showPersonal = remember { mutableStateOf(true) }
    val selectedItem = remember { mutableStateOf<WorkCardItem?>(null) }
    val longPressItem = remember { mutableStateOf<WorkCardItem?>(null) }
    // The edit dialog opens from two places: the detail dialog's edit button and the long-press
    // EDIT_DETAIL action.
    var editItem by remember { mutableStateOf<WorkCardItem?>(null) }
    // The state object is kept separately so MineQuickActionHandler can set it, while the local
    // code uses the delegated showSettings.
    val showSettingsState = remember { mutableStateOf(false) }
    var showSettings by showSettingsState
    // These three flags and reportDocId are full-screen or dialog overlays. The space, report and
    // about flags are also handed to MineQuickActionHandler.
    val showSpace = remember { mutableStateOf(false) }
    val showReport = remember { mutableStateOf(false) }
    val reportDocId = remember { mutableStateOf<String?>(null) }
    val showAbout = remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    val context = LocalContext.current
    var showAiProfile by remember { mutableStateOf(false) }
    // One AiRecordState lives for the whole home screen. Hiding the sheet keeps its contents, and
    // only onConfirm clears the paste text and the structured card.
    val recordState = remember { AiRecordState() }
    var showRecord by remember { mutableStateOf(false) }
    // The background gradient and the colours below depend on the accent and dark mode, and are
    // recomputed on every recomposition.
    val (bgTop, bgBottom) = accent.bgPair(darkTheme)
    val titleColor = if (darkTheme) NextGenColors.nightText else NextGenColors.textPrimary
    val subColor = if (darkTheme) NextGenColors.nightMuted else NextGenColors.textSecondary
    val cardBg = if (darkTheme) NextGenColors.nightSurface else NextGenColors.glassCard
    val border = if (darkTheme) NextGenColors.nightBorder else NextGenColors.glassBorder

    // The testTag on the root Box marks this screen for UI tests.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(bgTop, bgBottom))).testTag("nextgen_home")) {
        // The bottom padding keeps tab content clear of the nav bar, which sits over this area.
        Box(Modifier.fillMaxSize().padding(bottom = 64.dp)) {
            when (currentTab.value) {
                NextGenTab.TIMELINE -> Column(Modifier.fillMaxSize()) {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = NextGenDimens.sp2, vertical = NextGenDimens.sp2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The arrows move one day in either direction, and tapping the date text
                        // jumps back to today. All three go through onSelectDate, so the caller
                        // owns the date.
                        IconButton(onClick = { onSelectDate(selectedDate.minusDays(1)) }) {
                            Icon(Icons.Default.ChevronLeft, contentDescription = "前一天", tint = titleColor)
                        }
                        Text(
                            selectedDate.toString(), color = titleColor, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.testTag("nextgen_date").clickable { onSelectDate(LocalDate.now()) },
                        )
                        IconButton(onClick = { onSelectDate(selectedDate.plusDays(1)) }) {
                            Icon(Icons.Default.ChevronRight, contentDescription = "后一天", tint = titleColor)
                        }
                        Spacer(Modifier.weight(1f))
                        // Loading text takes priority over the error, and the error over the item
                        // count. The count uses timelineItems, not localItems.
                        Text(
                            if (timelineLoading) "加载中…" else timelineError ?: "${timelineItems.size} 条",
                            color = subColor, style = MaterialTheme.typography.labelSmall,
                        )
                        // The settings button here and the Mine quick action share the same
                        // settings flag, so either one opens the same sheet.
                        IconButton(onClick = { showSettings = true }) {
                            Icon(Icons.Default.Settings, contentDescription = "设置", tint = titleColor)
                        }
                    }
                    // weight(1f) gives the timeline all the height left under the header row.
                    Box(Modifier.weight(1f)) {
                        // The remember has no keys, so TimelineContent is built once each time the
                        // TIMELINE branch enters composition and rebuilt after a tab switch.
                        // Content is still called every time with the current map flag and date.
                        remember { TimelineContent(localItems, showCodeMap, showWork, showPersonal, selectedItem, longPressItem) }
                            .Content(showCodeMap.value, selectedDate)
                    }
                }
                // The AI tab gets the same timeline items, and its write-back goes straight to
                // onAiConfirmWriteback.
                NextGenTab.AI -> AiAssistantScreen(timelineItems = timelineItems, onAiPrompt = onAiPrompt, onWriteback = onAiConfirmWriteback)
                // Stats gets month data and the loaders. onLoadMonth is wired to the refresh
                // callback, which in the view model drops the cached month before loading it
                // again.
                NextGenTab.STATS -> StatsScreen(
                    timelineItems = timelineItems,
                    monthCounts = monthCounts,
                    monthDayData = monthData,
                    monthRawData = monthRawData,
                    onLoadMonth = onRefreshTimelineMonth,
                    onLoadRange = onLoadRange,
                )
                // Mine shows the same timeline list. Its quick actions are handled below.
                NextGenTab.MINE -> MineScreen(
                    timelineItems = timelineItems,
                    onQuickAction = remember {
                        // The handler and the lambda are built once for each entry of the MINE
                        // branch and capture haptic, context, the launcher and onOcrFromExisting
                        // as they were at that moment.
                        val handler = MineQuickActionHandler(haptic, context, scanCamLauncher, onOcrFromExisting, showSpace, showReport, showSettingsState, showAbout)
                        val onAction: (MineQuickAction) -> Unit = { action ->
                            when (action) {
                                // STATS and MONTH only switch tabs, with MONTH going to the
                                // timeline. Every other action goes to the handler.
                                MineQuickAction.STATS -> currentTab.value = NextGenTab.STATS
                                MineQuickAction.MONTH -> currentTab.value = NextGenTab.TIMELINE
                                else -> handler(action)
                            }
                        }
                        // The lambda is the value the remember block returns, so MineScreen gets
                        // the same function instance on each recomposition.
                        onAction
                    },
                )
            }
        }
        // Record ball above the bar: opens the AI record sheet.
        RecordBall(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 36.dp).testTag("nextgen_record_ball"),
            active = showRecord,
            onTap = { showRecord = true },
            onLongPress = { showRecord = true; recordState.mode = AiInputMode.VOICE },
        )
        // The nav bar background uses the themed card colour and spans the full width at the
        // bottom.
        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(cardBg)) {
            // NavBarContent is remembered once with the today callback and the shared tab and
            // last-tap state, and its Content is drawn inside this Box.
            remember { NavBarContent({ onSelectDate(LocalDate.now()) }, currentTab, lastTimelineTap) }.run { Content() }
        }

        // The sheet is animated in and out, but recordState keeps its values while the sheet is
        // hidden.
        AnimatedVisibility(showRecord) {
            // The overlay builder returns a function of the Box scope, which is why (this) is
            // applied at the end.
            AiRecordOverlaySheetContent(
                state = recordState,
                isDark = darkTheme,
                startStructuring = { raw ->
                    AiRecordOverlayStartStructuring(recordState)(raw)
                    val gen = recordState.structuringGen
                    onRecognize(raw) { items ->
                        if (gen == recordState.structuringGen) {
                            // gen is read right after AiRecordOverlayStartStructuring runs. A
                            // reply whose captured gen no longer matches structuringGen is
                            // dropped, so a late answer cannot overwrite newer text. Only the
                            // first preview is used; an empty list falls back to
                            // structureLocally(raw).
                            recordState.structured = items.firstOrNull()?.toWorkCardItem() ?: structureLocally(raw)
                            // structuring is cleared only by the matching reply. A dropped,
                            // outdated reply leaves the spinner to the newer request.
                            recordState.structuring = false
                        }
                    }
                },
                onVoiceRecord = onVoiceRecord,
                onRequestMicPermission = onRequestMicPermission,
                onPickImage = { showRecord = false; onShowImgModeDialog() },
                onDismiss = { showRecord = false; recordState.mode = null },
                onConfirm = { item ->
                    // The whole recognised text goes to the card's day, section and start time.
                    onConfirmMediaRecord(recordState.structuringRaw, selectedDate.toString(), if (item.category == Category.PERSONAL) "personal" else "company",
                        item.startTime, if (recordState.mode == AiInputMode.VOICE) "voice" else "text")
                    showRecord = false
                    recordState.mode = null; recordState.pasteText = ""; recordState.structured = null
                },
            )(this)
        }

        // The dialog is shown and hidden by the caller. Picking a mode calls onConfirmImg but does
        // not close the dialog from here.
        if (showImgModeDialog) {
            AlertDialog(
                onDismissRequest = onHideImgModeDialog,
                title = { Text("图片识别方式") },
                text = {
                    Column {
                        // The first value of each pair is the mode key passed to onConfirmImg, and
                        // the second is its label.
                        listOf("auto" to "自动", "one_merge" to "多张合并为一条", "per_image_one" to "每张一条").forEach { (m, label) ->
                            Text(label, Modifier.fillMaxWidth().clickable { onConfirmImg(m) }.padding(12.dp))
                        }
                    }
                },
                confirmButton = { TextButton(onClick = onHideImgModeDialog) { Text("取消") } },
            )
        }

        // The menu slot is cleared before the action runs, so the menu closes first. EDIT_DETAIL
        // opens the editor, DELETE goes to onDeleteRawDayRecord with the selected date, and
        // everything else goes to onEditRawDay.
        longPressItem.value?.let { item ->
            AlertDialog(
                onDismissRequest = { longPressItem.value = null },
                confirmButton = {},
                text = {
                    Box {
                        LongPressMenuSheetContent(
                            item, titleColor, subColor,
                            onAction = { action ->
                                longPressItem.value = null
                                when (action) {
                                    ItemAction.EDIT_DETAIL -> editItem = item
                                    ItemAction.DELETE -> onDeleteRawDayRecord(selectedDate, item)
                                    else -> onEditRawDay(item, action)
                                }
                            },
                            cardBg, border,
                            onClose = { longPressItem.value = null },
                        )
                    }
                },
            )
        }

        // The detail dialog's delete uses onDeleteRecord with the selected date. The long-press
        // menu uses onDeleteRawDayRecord instead.
        selectedItem.value?.let { item ->
            AlertDialog(
                onDismissRequest = { selectedItem.value = null },
                title = { Text(item.title) },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        // The subtitle joins category, state label and time text. An empty time
                        // leaves the trailing separator in place.
                        Text(item.category.label + " · " + item.state.label + " · " + item.timeText, color = subColor)
                        if (item.location.isNotBlank()) Text("📍 " + item.location)
                        if (item.detail.isNotBlank()) Text(item.detail)
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // The detail dialog closes before the editor opens, so the two dialogs
                            // never show together.
                            TextButton(onClick = { selectedItem.value = null; editItem = item }) { Text("编辑") }
                            TextButton(onClick = { selectedItem.value = null; onDeleteRecord(item, selectedDate) }) { Text("删除") }
                        }
                    }
                },
                confirmButton = { TextButton(onClick = { selectedItem.value = null }) { Text("关闭") } },
            )
        }

        // The field states are keyed by the item, so opening a different item starts from that
        // item's values instead of earlier edits.
        editItem?.let { item ->
            var title by remember(item) { mutableStateOf(item.title) }
            var detail by remember(item) { mutableStateOf(item.detail) }
            var location by remember(item) { mutableStateOf(item.location) }
            var start by remember(item) { mutableStateOf(item.startTime) }
            var end by remember(item) { mutableStateOf(item.endTime) }
            // On save the title, location and both times are trimmed before reaching
            // onUpdateItemDetail, but the detail text is passed as typed. Cancelling keeps
            // nothing.
            AlertDialog(
                onDismissRequest = { editItem = null },
                title = { Text("编辑详情") },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        OutlinedTextField(title, { title = it }, label = { Text("摘要") }, modifier = Modifier.testTag("edit_summary"))
                        OutlinedTextField(detail, { detail = it }, label = { Text("详情") }, modifier = Modifier.testTag("edit_detail"))
                        OutlinedTextField(location, { location = it }, label = { Text("地点") })
                        Row {
                            OutlinedTextField(start, { start = it }, label = { Text("开始") }, modifier = Modifier.weight(1f))
                            OutlinedTextField(end, { end = it }, label = { Text("结束") }, modifier = Modifier.weight(1f))
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        onUpdateItemDetail(item, title.trim(), detail, location.trim(), start.trim(), end.trim())
                        editItem = null
                    }) { Text("保存") }
                },
                dismissButton = { TextButton(onClick = { editItem = null }) { Text("取消") } },
            )
        }

        // The space screen covers the whole home screen. Its CalendarViewModel comes from
        // viewModel() and so belongs to the nearest ViewModelStoreOwner, and its sections are
        // reloaded each time this overlay opens.
        if (showSpace.value) Box(Modifier.fillMaxSize().background(bgTop)) {
            // The back handler exists only while the overlay is composed, so back closes the
            // overlay instead of leaving the screen.
            BackHandler { showSpace.value = false }
            val cvm: CalendarViewModel = viewModel()
            val cState by cvm.uiState.collectAsState()
            LaunchedEffect(Unit) { cvm.loadCustomSections() }
            SpaceManageScreen(
                customSections = cState.customSections,
                sectionNicknames = cState.sectionNicknames,
                onSaveNicknames = cvm::saveSectionNicknames,
                onSave = cvm::saveCustomSection,
                onDelete = cvm::deleteCustomSection,
                onBack = { showSpace.value = false },
            )
        }
        // The report list stays composed while a report is open. The report Box is declared later,
        // so it draws on top of the list.
        if (showReport.value) Box(Modifier.fillMaxSize().background(bgTop)) {
            BackHandler { showReport.value = false }
            // Only the document id is kept, and the second argument of onOpenReport is ignored.
            DailyReportListScreen(onBack = { showReport.value = false }, onOpenReport = { id, _ -> reportDocId.value = id })
        }
        reportDocId.value?.let { id ->
            Box(Modifier.fillMaxSize().background(bgTop)) {
                // This handler is composed after the list's handler, so it takes priority: back
                // closes the open report first, then the list.
                BackHandler { reportDocId.value = null }
                // The user id comes straight from TokenManager when the report is drawn, not from
                // the view model.
                DailyReportScreen(onBack = { reportDocId.value = null }, savedUserId = TokenManager.getInstance(context).getUsername(), docId = id)
            }
        }
        if (showAbout.value) {
            // The version is looked up once per opening. Any failure gives null, and then no
            // version suffix is shown.
            val version = remember { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }
            AlertDialog(
                onDismissRequest = { showAbout.value = false },
                title = { Text("关于") },
                text = { Text("工作日历 NextGen" + (version?.let { " $it" } ?: "")) },
                confirmButton = { TextButton(onClick = { showAbout.value = false }) { Text("关闭") } },
            )
        }

        // The profile dialog opens only from the settings sheet, which closes itself before
        // setting this flag.
        if (showAiProfile) AiProfileDialog(onLoadAiProfile, onSaveAiProfile, subColor) { showAiProfile = false }

        // Logout, OCR settings and AI profile each close the sheet before their action, so the
        // sheet does not stay behind them.
        if (showSettings) {
            NextGenSettingsSheet(
                accent = accent, onAccentChange = onAccentChange,
                darkTheme = darkTheme, onDarkThemeChange = onDarkThemeChange,
                aiBalance = aiBalance, balanceLoading = balanceLoading, useServerKey = useServerKey,
                onVerifyAiKey = onVerifyAiKey, onToggleUseServerKey = onToggleUseServerKey, onSaveAiKey = onSaveAiKey,
                onLoadBalance = onLoadBalance, currentAiKeyMasked = currentAiKeyMasked,
                onUpdateAutoSyncInterval = onUpdateAutoSyncInterval,
                onLogout = { showSettings = false; onLogout() },
                onOpenOcrSettings = { showSettings = false; onOpenOcrSettings() },
                onOpenAiProfile = { showSettings = false; showAiProfile = true },
                onClose = { showSettings = false },
            )
        }
    }
}

/** A parsed preview (type, summary, detail, location, start_time, end_time) as a timeline card. */
internal fun Map<String, String>.toWorkCardItem(): WorkCardItem = WorkCardItem(
    title = this["summary"].orEmpty().ifBlank { this["text"].orEmpty() },
    category = if (this["type"] == "personal") Category.PERSONAL else Category.WORK,
    state = WorkState.ACTIVE,
    timeText = this["start_time"].orEmpty(),
    detail = this["detail"].orEmpty(),
    startTime = this["start_time"].orEmpty(),
    endTime = this["end_time"].orEmpty(),
    location = this["location"].orEmpty(),
)

/** One tab of NavBarContent: icon over label, in the accent colour when selected. */
@Composable
fun RowScope.NavTab(tab: NextGenTab, selected: Boolean, onClick: () -> Unit) {
    // A selected tab uses the primary colour, and all others use the secondary text colour.
    val color = if (selected) NextGenColors.primary else NextGenColors.textSecondary
    // weight(1f) gives every tab an equal share of the row.
    Column(
        Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = 6.dp).testTag("tab_" + tab.name),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(tab.icon, contentDescription = tab.label, tint = color, modifier = Modifier.size(22.dp))
        Text(tab.label, color = color, style = MaterialTheme.typography.labelSmall)
    }
}

/** One row of the long-press menu; a disabled row is dimmed and takes no taps. */
@Composable
fun MenuRow(icon: ImageVector, label: String, color: Color, enabled: Boolean, onClick: () -> Unit) {
    // The clip comes before clickable, so the ripple follows the rounded corners. A disabled row
    // ignores taps and is drawn at 35 % alpha.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(NextGenDimens.radiusMd))
            .clickable(enabled = enabled, onClick = onClick).alpha(if (enabled) 1f else 0.35f)
            .padding(vertical = NextGenDimens.sp3, horizontal = NextGenDimens.sp2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(NextGenDimens.sp3))
        Text(label, color = color, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * The settings dialog keeps the key input, the last verify message and the interval text as local
 * state, so all three reset each time the sheet opens.
 */
@Composable
private fun NextGenSettingsSheet(
    accent: NextGenAccent,
    onAccentChange: (NextGenAccent) -> Unit,
    darkTheme: Boolean,
    onDarkThemeChange: () -> Unit,
    aiBalance: String,
    balanceLoading: Boolean,
    useServerKey: Boolean,
    onVerifyAiKey: (String, (Boolean, String) -> Unit) -> Unit,
    onToggleUseServerKey: () -> Unit,
    onSaveAiKey: (String) -> Unit,
    onLoadBalance: () -> Unit,
    currentAiKeyMasked: String,
    onUpdateAutoSyncInterval: (Int) -> Unit,
    onLogout: () -> Unit,
    onOpenOcrSettings: () -> Unit,
    onOpenAiProfile: () -> Unit,
    onClose: () -> Unit,
) {
    // The typed key is cleared after saving but kept after verifying, so a verified key can then
    // be saved.
    var key by remember { mutableStateOf("") }
    var keyMsg by remember { mutableStateOf<String?>(null) }
    var interval by remember { mutableStateOf("") }
    // The balance is requested once each time the sheet enters composition.
    LaunchedEffect(Unit) { onLoadBalance() }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("设置") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("主题色")
                Row {
                    NextGenAccent.entries.forEach { a ->
                        Text(
                            a.label, color = a.primary(darkTheme),
                            fontWeight = if (a == accent) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.clickable { onAccentChange(a) }.padding(6.dp).testTag("accent_" + a.name),
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("深色模式", Modifier.weight(1f))
                    Switch(darkTheme, { onDarkThemeChange() }, Modifier.testTag("dark_switch"))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("使用服务器 Key", Modifier.weight(1f))
                    Switch(useServerKey, { onToggleUseServerKey() }, Modifier.testTag("server_key_switch"))
                }
                Text("个人 Key：" + currentAiKeyMasked.ifBlank { "未设置" }, Modifier.testTag("masked_key"))
                Text("余额：" + if (balanceLoading) "查询中…" else aiBalance, Modifier.testTag("ai_balance"))
                OutlinedTextField(key, { key = it }, label = { Text("DeepSeek Key") }, modifier = Modifier.testTag("ai_key_input"))
                Row {
                    // The verify callback only sets the message, prefixing a check or cross to the
                    // text it receives.
                    TextButton(onClick = { onVerifyAiKey(key) { ok, msg -> keyMsg = (if (ok) "✅ " else "❌ ") + msg } }) { Text("验证") }
                    TextButton(onClick = { onSaveAiKey(key); key = "" }) { Text("保存 Key") }
                }
                keyMsg?.let { Text(it) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Non-digits are dropped as they are typed. toIntOrNull then turns an empty
                    // field or a number too large for Int into null, and nothing is saved; "15"
                    // saves 15.
                    OutlinedTextField(interval, { interval = it.filter(Char::isDigit) }, label = { Text("自动同步间隔（分钟）") }, modifier = Modifier.weight(1f))
                    TextButton(onClick = { interval.toIntOrNull()?.let(onUpdateAutoSyncInterval) }) { Text("保存") }
                }
                TextButton(onClick = onOpenAiProfile, modifier = Modifier.testTag("open_ai_profile")) { Text("AI 画像 ›") }
                TextButton(onClick = onOpenOcrSettings, modifier = Modifier.testTag("open_ocr_settings")) { Text("图片识别设置 ›") }
                // Logout is in red text, and the onLogout it calls closes the sheet before logging
                // out.
                TextButton(onClick = onLogout) { Text("退出登录", color = Color(0xFFC62828)) }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("关闭") } },
    )
}

/** Edits the AI profile (background notes used when parsing): loaded from the server, saved back. */
@Composable
private fun AiProfileDialog(
    onLoad: ((String) -> Unit) -> Unit,
    onSave: (String, (Boolean) -> Unit) -> Unit,
    subColor: Color,
    onClose: () -> Unit,
) {
    // text, loaded, saving and savingDone reset each time the dialog opens.
    val text = remember { mutableStateOf("") }
    val loaded = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val savingDone = remember { mutableStateOf("") }
    // The load runs once per opening. loaded is passed only to AiProfileTextSink, so the field
    // stays disabled until that sink sets it.
    LaunchedEffect(Unit) { onLoad(AiProfileTextSink(text, loaded)) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("AI 画像") },
        text = {
            Column {
                // Edits go through AiProfileTextUpdater on the same text state that the loader
                // fills.
                OutlinedTextField(
                    text.value, AiProfileTextUpdater(text), enabled = loaded.value,
                    placeholder = { AiProfileDescriptionText(subColor)() }, modifier = Modifier.testTag("ai_profile_input"),
                )
                // A save result line appears only once savingDone holds a non-empty message.
                if (savingDone.value.isNotEmpty()) Text(savingDone.value, Modifier.testTag("ai_profile_done"))
            }
        },
        confirmButton = {
            TextButton(onClick = AiProfileSaveAction(onSave, saving, text, savingDone), enabled = !saving.value) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onClose) { AiProfileCancelButtonText(subColor)(this) } },
    )
}
