/*
 * Builds the post-login shell. All state shared between routes and dialogs is remembered in this
 * one composable, and the MutableState objects are passed down so children can both read and set
 * them. The Scaffold shows the top bar and bottom bar only on tab routes and "week". The NavHost
 * builds its routes through MainNavGraph. AiSettingsDialogs sits inside the padded content, while
 * the record and settings dialogs are composed outside the Scaffold. The activity-result launchers
 * for microphone permission, image picking and QR scanning are registered here once and handed to
 * the routes and dialogs that start them.
 */
package com.nordavik.app

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.viewmodel.AuthViewModel
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.app.viewmodel.initialUserLoad

/**
 * 登录后的主界面：顶部栏（搜索、添加菜单）、底部 Tab、NavHost，以及各路由共用的对话框状态。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainApp(
    authViewModel: AuthViewModel,
    currentTheme: String?,
    onThemeChange: (String) -> Unit,
    currentLayout: String?,
    onLayoutChange: (String) -> Unit,
) {
    val context = LocalContext.current
    // Created here and passed down, so every route and dialog works on this one view model
    // instance.
    val calendarViewModel: CalendarViewModel = viewModel()
    // Kept as State rather than read here, so only the code that reads .value recomposes on
    // changes.
    val calendarState = calendarViewModel.uiState.collectAsState()
    val authState = authViewModel.uiState.collectAsState()
    val navController = rememberNavController()
    // remember keeps getInstance from being called again on every recomposition.
    val tokenManager = remember { TokenManager.getInstance(context) }

    // Tab history and refresh pulses
    val lastClickRoute = remember { mutableStateOf("") }
    // Handed to MainAppNavigationBarContent. The pulse counters are read by routes; for example,
    // the day route passes dayPulse to PullToRefreshBox as triggerPulse, so a change of the number
    // is the signal, not any particular value.
    val lastClickTime = remember { mutableLongStateOf(0L) }
    val monthPulse = remember { mutableIntStateOf(0) }
    val weekPulse = remember { mutableIntStateOf(0) }
    val dayPulse = remember { mutableIntStateOf(0) }

    // Add menu and the dialogs its entries open
    val addMenuOpen = remember { mutableStateOf(false) }
    val showPomodoroDialog = remember { mutableStateOf(false) }
    // OpenPomodoro receives this id together with the dialog flag.
    val pomodoroTodoId = remember { mutableIntStateOf(0) }
    val showReprocessDialog = remember { mutableStateOf(false) }

    // Day route: recorder, image record and pending review
    val localRecognizeError = remember { mutableStateOf("") }
    val showMediaRecorder = remember { mutableStateOf(false) }
    // The day route sets this to "multi", or to a passed mode, just before launching the picker,
    // so the picker callback sees the last mode set. "auto" applies until then.
    val imageRecordMode = remember { mutableStateOf("auto") }
    val showPendingDialog = remember { mutableStateOf(false) }
    val showMediaDialog = remember { mutableStateOf(false) }

    // Settings route: confirmations and AI dialogs
    val cleanupMediaConfirm = remember { mutableStateOf<Pair<String, String>?>(null) }
    val showManualFeedback = remember { mutableStateOf(false) }
    val bindingGuideType = remember { mutableStateOf<String?>(null) }
    val showBindingGuide = remember { mutableStateOf(false) }
    val showAiTemplateManager = remember { mutableStateOf(false) }
    val showAiProfileDialog = remember { mutableStateOf(false) }
    // Held here rather than in the dialog, so the loaded state outlives the memory dialog's
    // composition.
    val aiMemoryLoaded = remember { mutableStateOf(false) }
    val showAiMemoryDialog = remember { mutableStateOf(false) }
    // Held here so text typed into the persona dialog is still there after it is closed.
    val aiPersonaInput = remember { mutableStateOf("") }
    val aiPersonaMsg = remember { mutableStateOf<String?>(null) }
    val showAiPersonaDialog = remember { mutableStateOf(false) }

    // The recorder opens once the microphone is allowed, as StartRecordingAction does when it already is.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // A denial does nothing: no error text is set and the recorder stays closed.
            localRecognizeError.value = ""
            showMediaRecorder.value = true
        }
    }
    // Picked images are handed on by the image-record area (imageRecordMode says how).
    val imagePicker = rememberImageRecordPicker(calendarViewModel, imageRecordMode)
    // The scan result is handled by the QR-login area.
    val qrScannerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        parseQrLoginTicket(r.data?.getStringExtra(Intents.Scan.RESULT) ?: "")?.let { calendarViewModel.qrloginConfirm(it) }
    }
    // The scanner launcher above turns a missing result extra into an empty string before calling
    // parseQrLoginTicket, and only a non-null ticket is confirmed. This launcher starts the
    // scanner only after camera permission is granted. StartQrScan receives both launchers.
    val qrCamPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) qrScannerLauncher.launch(Intent(context, CaptureActivity::class.java))
    }

    // Remembered once. These routes, plus "week", decide showBars, and "month" is both the first
    // tab and the start destination.
    val tabs = remember {
        listOf(
            TabItem("月视图", Icons.Default.CalendarMonth, "month"),
            TabItem("日视图", Icons.Default.Today, "day"),
            TabItem("AI", Icons.Default.SmartToy, "ai"),
            TabItem("统计", Icons.Default.BarChart, "stats"),
            TabItem("设置", Icons.Default.Settings, "settings"),
        )
    }

    // On entry: the user's month, the holidays
    LaunchedEffect(Unit) {
        // A missing username is passed as an empty string.
        initialUserLoad(tokenManager.getUsername() ?: "", calendarViewModel)
        calendarViewModel.loadHolidays()
    }

    // The selected day's todos, schedules, pomodoro count and pending items
    LaunchedEffect(calendarState.value.selectedDate) { loadCalendarData(calendarViewModel, calendarState) }

    // Messages the view model posts are shown once, then cleared.
    val toast = calendarState.value.toastMessage
    // Keyed on the message, and the effect sets it back to null afterward. Because the key passes
    // through null, the same text posted again later changes the key and shows again. The run for
    // null does nothing.
    LaunchedEffect(toast) {
        if (toast != null) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
            // Writes the view model's state directly. copy keeps every other field as it was.
            calendarViewModel._uiState.value = calendarViewModel._uiState.value.copy(toastMessage = null)
        }
    }

    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Before the first destination is set, the entry is null and the route counts as "month".
    val currentRoute = navBackStackEntry?.destination?.route ?: "month"
    // "week" is not a tab but still shows the bars. Other routes, such as dailyReportList or
    // webview, hide both bars.
    val showBars = currentRoute == "week" || tabs.any { it.route == currentRoute }

    Scaffold(
        topBar = {
            if (showBars) {
                TopAppBar(
                    title = { Text("工作日历") },
                    actions = {
                        IconButton(onClick = NavigateToSearch(navController)) {
                            Icon(Icons.Default.Search, contentDescription = "搜索")
                        }
                        Box {
                            IconButton(onClick = OpenAddMenu(addMenuOpen)) {
                                Icon(Icons.Default.Add, contentDescription = "添加")
                            }
                            // Both the dropdown's expanded state and OpenAddMenu/CloseAddMenu use
                            // addMenuOpen. Every entry below closes the menu itself, either inline
                            // or in a handler that is given addMenuOpen.
                            DropdownMenu(expanded = addMenuOpen.value, onDismissRequest = CloseAddMenu(addMenuOpen)) {
                                DropdownMenuItem(text = { Text("📅 周视图") }, onClick = NavigateToWeek(navController, addMenuOpen))
                                DropdownMenuItem(text = { Text("🎙 语音/图片记录") }, onClick = { addMenuOpen.value = false; showMediaDialog.value = true })
                                DropdownMenuItem(text = { Text("🍅 番茄专注") }, onClick = OpenPomodoro(addMenuOpen, showPomodoroDialog, pomodoroTodoId))
                                DropdownMenuItem(text = { Text("♻️ 重新识别该天") }, onClick = OpenReprocessDialog(addMenuOpen, showReprocessDialog))
                                // The action object is created and invoked at once, after the menu
                                // is closed.
                                DropdownMenuItem(text = { Text("📝 日报填写") }, onClick = { addMenuOpen.value = false; OpenDailyReportListAction(navController)() })
                                // StartQrScan gets the context and both QR launchers.
                                DropdownMenuItem(text = { Text("📷 扫码登录") }, onClick = StartQrScan(context, qrScannerLauncher, qrCamPermissionLauncher, addMenuOpen))
                            }
                        }
                    },
                )
            }
        },
        bottomBar = {
            if (showBars) {
                // MainAppNavigationBarContent receives the tab list, the click history and the
                // pulse counters, and is invoked inside the NavigationBar's content.
                NavigationBar {
                    with(
                        MainAppNavigationBarContent(
                            navController, tabs, calendarViewModel, showAiTemplateManager, lastClickRoute,
                            lastClickTime, monthPulse, calendarState, dayPulse,
                        )
                    ) { invoke() }
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "month",
            modifier = Modifier.padding(padding),
            builder = MainNavGraph(
                calendarViewModel, calendarState, monthPulse, navController, weekPulse, dayPulse,
                currentLayout ?: "", context, permLauncher, localRecognizeError, showMediaRecorder, imagePicker,
                imageRecordMode, showPendingDialog, currentTheme ?: "", onThemeChange, onLayoutChange,
                { navController.navigate("webview", SingleTopOptions) }, authState, authViewModel,
                cleanupMediaConfirm, showManualFeedback, bindingGuideType, showBindingGuide, showAiTemplateManager,
                showAiProfileDialog, aiMemoryLoaded, showAiMemoryDialog, aiPersonaInput, aiPersonaMsg,
                showAiPersonaDialog, ApiClient.baseUrl, tokenManager,
            ),
        )
        // Composed inside the Scaffold content with the same padding, so the full-screen template
        // manager does not cover the top or bottom bar.
        AiSettingsDialogs(calendarViewModel, showAiTemplateManager, showAiProfileDialog, aiMemoryLoaded, showAiMemoryDialog,
            aiPersonaInput, aiPersonaMsg, showAiPersonaDialog, Modifier.padding(padding))
    }
    // Outside the Scaffold, these dialogs are composed whatever the current route or showBars
    // value.
    MainAppRecordDialogs(
        calendarViewModel, calendarState, showMediaDialog, showMediaRecorder, localRecognizeError, permLauncher, imagePicker,
        imageRecordMode, showPendingDialog, showReprocessDialog, showPomodoroDialog, pomodoroTodoId,
    )
    // The fully qualified name calls the settings package's SettingsDialogs without an import.
    com.nordavik.app.ui.settings.SettingsDialogs(calendarViewModel, calendarState, cleanupMediaConfirm, showManualFeedback, bindingGuideType, showBindingGuide)
}
