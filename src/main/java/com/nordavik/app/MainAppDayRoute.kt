/*
 * Builds the day screen of the calendar navigation graph from state holders and activity launchers
 * handed in by its caller. Each composition reads the current CalendarUiState and turns user
 * actions into CalendarViewModel calls, permission requests, image picks, navigation or flags in
 * the shared MutableState holders. A keyed effect loads the month of the selected day when that
 * day has no data yet. A pull-to-refresh wrapper reloads that month, and the chosen layout key
 * decides between the full list view and a reduced daily layout. Local state tracks the refresh
 * spinner and a pending scroll to the section that just received an item.
 */
package com.nordavik.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.calendar.DailyLayoutContent
import com.nordavik.app.ui.calendar.DayView
import com.nordavik.app.ui.calendar.PullToRefreshBox
import com.nordavik.app.ui.theme.AppLayout
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * Every constructor value is created and owned by the caller. This class only reads calendarState
 * and dayPulse, and writes to the MutableState flags so the caller can react, for example by
 * showing the recorder, the pending dialog or an error text.
 */
class MainAppDayRoute(
    private val  selectedLayoutKey: String,
    private val  calendarState: State<CalendarUiState>,
    private val  calendarViewModel: CalendarViewModel,
    private val  dayPulse: MutableIntState,
    private val  context: Context,
    private val  permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val  localRecognizeError: MutableState<String>,
    private val  showMediaRecorder: MutableState<Boolean>,
    private val  imagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val  imageRecordMode: MutableState<String>,
    private val  navController: NavHostController,
    private val  showPendingDialog: MutableState<Boolean>
) {

    /**
     * Reads calendarState.value throughout, so any new CalendarUiState recomposes the whole route
     * with fresh values.
     */
    @Composable
    fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Remembered for the life of this composition only, so the spinner flag starts false
            // again when the route is recreated. It becomes true on a pull and false when the
            // reload handle completes.
            var isPullRefreshing by remember { mutableStateOf(false) }
            // Null means no scroll is pending. The section string goes to DayView, which clears it
            // through onAutoScrollComplete once the scroll is done.
            var autoScrollTarget by remember { mutableStateOf<Pair<String, Int>?>(null) }

            // The timestamp makes repeated scrolls to the same section distinct.
            fun triggerScroll(section: String) {
                // Converting the millisecond clock to Int keeps only its low 32 bits. That is
                // enough to make two close calls give different pairs.
                autoScrollTarget = section to System.currentTimeMillis().toInt()
            }

            // Keyed on the selected date, so the effect runs on first composition and again on
            // each date change. Any run still in progress is cancelled when the key changes.
            LaunchedEffect(calendarState.value.selectedDate) {
                // While a load is running nothing is started. The effect does not run again when
                // loading ends, only when the date changes.
                if (!calendarState.value.isLoading) {
                    // monthData is looked up by the date's text form. A null map and a missing day
                    // both count as no data.
                    val hasData = calendarState.value.monthData?.get(calendarState.value.selectedDate.toString()) != null
                    if (!hasData) {
                        // Keeps the first seven characters of the date text and drops the dash, so
                        // a date in yyyy-MM-dd form becomes the six-digit yyyyMM key that
                        // loadMonth takes.
                        val ym = calendarState.value.selectedDate.toString().substring(0, 7).replace("-", "")
                        // The second argument is the refresh flag, named as such in the
                        // pull-to-refresh call below.
                        calendarViewModel.loadMonth(ym, true)
                    }
                }
            }
            // dayPulse.intValue is read here during composition, so each change to that counter
            // recomposes the box with the new pulse value.
            PullToRefreshBox(
                modifier = Modifier.fillMaxSize(),
                refreshing = isPullRefreshing,
                onRefresh = {
                    isPullRefreshing = true
                    calendarViewModel.loadMonth(
                        calendarState.value.selectedDate.toString().substring(0, 7).replace("-", ""),
                        refresh = true
                    ).invokeOnCompletion { isPullRefreshing = false } // the day's reload ends the pull-to-refresh state
                },
                triggerPulse = dayPulse.intValue
            ) {
                // Only AppLayout.LIST gets the full DayView. Every other layout gets
                // DailyLayoutContent, which has no add, move, media, AI, pending-item or digest
                // callbacks.
                when (AppLayout.fromKey(selectedLayoutKey)) {
                    AppLayout.LIST -> DayView(
                        selectedDate = calendarState.value.selectedDate,
                        dayData = calendarState.value.dayData,
                        settings = calendarState.value.settings,
                        isLoading = calendarState.value.isLoading,
                        isAiRecording = calendarState.value.isAiRecording,
                        holidays = calendarState.value.holidays,
                        highlightDate = calendarState.value.highlightDate,
                        highlightSection = calendarState.value.highlightSection,
                        highlightIndex = calendarState.value.highlightIndex,
                        onHighlightComplete = { calendarViewModel.clearSearchHighlight() },
                        onSelectDate = { date -> calendarViewModel.selectDate(date) },
                        onAddItem = { section, title, content, time, extra ->
                            calendarViewModel.addItem(section, title, content, time, extra)
                            triggerScroll(section)
                        },
                        onStopAiRecording = { text, taskId -> calendarViewModel.stopAiRecordingWithText(text, taskId) },
                        onUpdateItem = { section, id, title, content, time, amount, category, note, extra ->
                            calendarViewModel.updateItem(section, id, title, content, time, amount, category, note, extra)
                        },
                        onMoveItem = { section, id, targetSection -> calendarViewModel.moveItem(section, id, targetSection) },
                        onConfirmAiDraft = { draftId -> calendarViewModel.confirmAiDraft(draftId) },
                        onEditItem = { section, id, title, content -> calendarViewModel.editItem(section, id, title, content) },
                        onDeleteItem = DeleteItemHandler(calendarViewModel),
                        onUpdateLocation = UpdateDayLocationHandler(calendarViewModel),
                        onStartRecordPermissionCheck = {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED) {
                                localRecognizeError.value = ""   // clear previous error
                                // Only reached when RECORD_AUDIO is already granted. Setting this
                                // flag is the only place in this route that opens the recorder.
                                showMediaRecorder.value = true
                            } else {
                                // When permission is missing, only the system request is launched
                                // and the recorder flag stays unchanged. What happens after the
                                // user answers is decided by permLauncher's own result callback.
                                permLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        },
                        onRecognizeImages = { imageRecordMode.value = "multi"; imagePicker.launch("image/*") },
                        onRecognizeSingleImage = { mode -> imageRecordMode.value = mode; imagePicker.launch("image/*") },
                        mediaTasks = calendarState.value.mediaTasks,
                        mediaTasksLoading = calendarState.value.mediaTasksLoading,
                        onLoadMediaTasks = { date -> calendarViewModel.loadMediaTasks(date) },
                        onConfirmMediaTask = { id, date -> calendarViewModel.confirmMediaTask(id, date) },
                        shareApiBase = "https://www.calendar-server.example",
                        pendingMediaConfirm = calendarState.value.pendingMediaConfirm,
                        onConfirmMediaConfirm = { section, title, content, time ->
                            calendarViewModel.confirmPendingMediaConfirm(section, title, content, time)
                            triggerScroll(section)
                        },
                        onCancelMediaConfirm = { calendarViewModel.cancelPendingMediaConfirm() },
                        onRejectMediaTask = { id -> calendarViewModel.rejectMediaTask(id) },
                        chatPurchaseStyle = calendarState.value.chatStyle,
                        companyMceStyle = calendarState.value.companyStyle,
                        personalMceStyle = calendarState.value.personalStyle,
                        showCompanyMce = calendarState.value.showCompany,
                        showPersonalMce = calendarState.value.showPersonal,
                        showChatPurchase = calendarState.value.showChat,
                        hasActiveSourceTypes = calendarState.value.sourceSettingsEnabled,
                        showSourceManual = calendarState.value.showManualSource,
                        showSourceCaldav = calendarState.value.showCaldavSource,
                        showSourceAi = calendarState.value.showAiSource,
                        showSourcePlugin = calendarState.value.showPluginSource,
                        showSourceEmail = calendarState.value.showEmailSource,
                        sectionNicknames = calendarState.value.sectionNicknames,
                        customSections = calendarState.value.customSections,
                        onOpenSettings = { navController.navigate("settings") },
                        todos = calendarState.value.todos,
                        schedules = calendarState.value.schedules,
                        onAddTodo = { date, section, title, dueDate ->
                            calendarViewModel.addTodo(date, section, title, "medium", dueDate)
                            triggerScroll("todos")
                        },
                        onToggleTodo = { id -> calendarViewModel.toggleTodo(id) },
                        onDeleteTodo = { id -> calendarViewModel.deleteTodo(id) },
                        onUpdateTodo = { id, remark -> calendarViewModel.updateTodo(id, mapOf("remark" to remark)) },
                        onEditTodo = { id, title -> calendarViewModel.updateTodo(id, mapOf("title" to title)) },
                        onAddSchedule = { date, section, title, startTime, endTime, location, colorIndex, endDate ->
                            calendarViewModel.addSchedule(date, section, title, startTime, endTime, location, colorIndex, "", endDate)
                            triggerScroll("schedules")
                        },
                        onToggleSchedule = { id -> calendarViewModel.toggleSchedule(id) },
                        onDeleteSchedule = DeleteSchedule(calendarViewModel),
                        onAddPomodoro = AddPomodoroHandler(calendarViewModel),
                        onUpdateSchedule = UpdateNotesHandler(calendarViewModel),
                        onSetScheduleStatus = { id, status -> calendarViewModel.setScheduleStatus(id, status) },
                        autoScrollTarget = autoScrollTarget?.first,
                        onAutoScrollComplete = { autoScrollTarget = null },
                        onBatchClassify = { section -> calendarViewModel.batchClassify(section) },
                        pendingItems = calendarState.value.pendingItems,
                        onShowPendingItems = { showPendingDialog.value = true },
                        onConfirmPendingItem = { item ->
                            calendarViewModel.confirmPendingItem(item, calendarState.value.selectedDate)
                        },
                        onDismissPendingItem = { item ->
                            calendarViewModel.dismissPendingItem(item, calendarState.value.selectedDate)
                        },
                        aiDayDigest = calendarState.value.dayDigest,
                        isDigestLoading = calendarState.value.isDigestLoading,
                        onLoadDayDigest = { calendarViewModel.loadDayDigest() },
                        onAiRecord = AiRecordHandler(calendarViewModel),
                        onOpenSpaceManage = NavigateToSpaceAction(navController)
                    )
                    else -> {
                        // The layout is resolved again from the same key, so this branch gets
                        // whichever non-LIST layout was chosen. onDateChange goes through
                        // selectDate like DayView's picker, so it also starts the month-loading
                        // effect above when the new day has no data.
                        DailyLayoutContent(
                            layout = AppLayout.fromKey(selectedLayoutKey),
                            modifier = Modifier.fillMaxSize(),
                            selectedDate = calendarState.value.selectedDate,
                            dayData = calendarState.value.dayData,
                            settings = calendarState.value.settings,
                            isLoading = calendarState.value.isLoading,
                            showCompany = calendarState.value.showCompany,
                            showPersonal = calendarState.value.showPersonal,
                            showChat = calendarState.value.showChat,
                            sectionNicknames = calendarState.value.sectionNicknames,
                            customSections = calendarState.value.customSections,
                            todos = calendarState.value.todos,
                            schedules = calendarState.value.schedules,
                            onStopAiRecording = { text, taskId -> calendarViewModel.stopAiRecordingWithText(text, taskId) },
                            onUpdateItem = { section, id, title, content, time, amount, category, note, extra ->
                                calendarViewModel.updateItem(section, id, title, content, time, amount, category, note, extra)
                            },
                            onToggleTodo = { id -> calendarViewModel.toggleTodo(id) },
                            onUpdateTodo = { id, remark -> calendarViewModel.updateTodo(id, mapOf("remark" to remark)) },
                            onDateChange = { date -> calendarViewModel.selectDate(date) },
                            onDeleteItem = DeleteItemHandler(calendarViewModel),
                            onToggleSchedule = { id -> calendarViewModel.toggleSchedule(id) }
                        )
                    }
                }
            }
        }
}
