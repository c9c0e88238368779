/*
 * Registers the app's navigation destinations on a NavGraphBuilder from one set of dependencies
 * captured at construction. Because the class is itself a NavGraphBuilder function, invoke adds
 * all the routes wherever a graph is built. Each destination hands on only the view models, state
 * holders, launchers and callbacks its screen needs, either to a screen function or to a small
 * route object. The mutable states are held by this instance, not created inside a destination, so
 * dialog flags and inputs changed on one screen keep their values when the user moves between
 * routes.
 */
package com.nordavik.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.ui.webview.WebViewScreen
import com.nordavik.app.viewmodel.AuthUiState
import com.nordavik.app.viewmodel.AuthViewModel
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel
import kotlin.Pair

// MainApp 中 NavHost 的路由注册。
internal class MainNavGraph(
    private val calendarViewModel: CalendarViewModel,
    private val calendarState: State<CalendarUiState>,
    private val monthPulse: MutableIntState,
    private val navController: NavHostController,
    private val weekPulse: MutableIntState,
    private val dayPulse: MutableIntState,
    private val selectedLayoutKey: String,
    private val context: Context,
    private val permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val localRecognizeError: MutableState<String>,
    private val showMediaRecorder: MutableState<Boolean>,
    private val imagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val imageRecordMode: MutableState<String>,
    private val showPendingDialog: MutableState<Boolean>,
    private val selectedThemeKey: String,
    private val onThemeChange: (String) -> Unit,
    private val onLayoutChange: (String) -> Unit,
    private val openWebView: () -> Unit,
    private val authState: State<com.nordavik.app.viewmodel.AuthUiState>,
    private val authViewModel: AuthViewModel,
    private val cleanupMediaConfirm: MutableState<Pair<String, String>?>,
    private val showManualFeedback: MutableState<Boolean>,
    private val bindingGuideType: MutableState<String?>,
    private val showBindingGuide: MutableState<Boolean>,
    private val showAiTemplateManager: MutableState<Boolean>,
    private val showAiProfileDialog: MutableState<Boolean>,
    private val aiMemoryLoaded: MutableState<Boolean>,
    private val showAiMemoryDialog: MutableState<Boolean>,
    private val aiPersonaInput: MutableState<String>,
    private val aiPersonaMsg: MutableState<String?>,
    private val showAiPersonaDialog: MutableState<Boolean>,
    private val webUrl: String,
    private val tokenManager: TokenManager,
) : (NavGraphBuilder) -> Unit {
    // The with block makes builder the receiver so the composable extension can be called without
    // a prefix. Routes are matched by their exact strings, so a navigate call with any other
    // string finds no destination here.
    override fun invoke(builder: NavGraphBuilder) {
        with(builder) {
        // The route object is created anew each time this content lambda composes. Month, week and
        // day each get a separate pulse state, so a change to one counter is seen only by its own
        // route.
        composable("month") { with(MainAppCalendarRoute(calendarViewModel, calendarState, monthPulse, navController)) { invoke(it) } }
        composable("week") { WeekScreenContent(calendarState, calendarViewModel, weekPulse, navController) }
        // selectedLayoutKey is a plain String fixed when this graph is built, so a new layout
        // reaches this route only after a graph is built with the new key.
        composable("day") { MainAppDayRoute(selectedLayoutKey, calendarState, calendarViewModel, dayPulse, context, permLauncher, localRecognizeError, showMediaRecorder, imagePicker, imageRecordMode, navController, showPendingDialog).invoke(this, it) }
        composable("space") { SpaceManageScreenContent(this, it, calendarViewModel, calendarState, navController) }
        composable("ai") { AiChatScreenContent(this, it, calendarViewModel, calendarState, navController) }
        composable("stats") { HeatmapDestination(calendarViewModel, navController).invoke(this, it) }
        // Settings receives the theme and layout keys with their change callbacks, plus the shared
        // dialog and input states, so whatever it writes stays in state owned outside the
        // destination.
        composable("settings") { SettingsRouteContent(selectedThemeKey, onThemeChange, selectedLayoutKey, onLayoutChange, openWebView, calendarViewModel, authState, calendarState, authViewModel, navController, cleanupMediaConfirm, showManualFeedback, bindingGuideType, showBindingGuide, showAiTemplateManager, showAiProfileDialog, aiMemoryLoaded, showAiMemoryDialog, aiPersonaInput, aiPersonaMsg, showAiPersonaDialog) }
        composable("search") { SearchRouteContent(navController, calendarViewModel).invoke(this, it) }
        // The token fields are read each time this destination composes, and a null token or
        // username is passed as an empty string.
        composable("webview") { WebViewScreen(webUrl, tokenManager.token ?: "", tokenManager.username ?: "", tokenManager.isAdmin, MainAppPopBackStack(navController)) }
        composable("dailyReport") { with(MainAppDailyReportRoute(tokenManager, navController)) { invoke(it) } }
        composable("dailyReportList") { DailyReportListScreenContent(tokenManager, navController) }
        // A second daily report route takes an optional docId query. Because the argument is a
        // nullable string, the detail screen can get a back stack entry that has no docId.
        composable("dailyReport?docId={docId}",
            arguments = listOf(navArgument("docId") { type = NavType.StringType; nullable = true }),
        ) { DailyReportDetailScreenContent(tokenManager, navController, it) }
        }
    }
}
