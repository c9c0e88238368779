package com.nordavik.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * MainApp 底部 Tab 点击：切换到该 Tab；在当前 Tab 上双击则刷新（月/日视图的 pulse 加一）。
 */
internal fun MainAppTabClick(
    tab: TabItem,
    calendarViewModel: CalendarViewModel,
    currentRoute: String,
    navController: NavHostController,
    showAiTemplateManager: MutableState<Boolean>,
    lastClickRoute: MutableState<String>,
    lastClickTime: MutableLongState,
    monthPulse: MutableIntState,
    calendarState: State<CalendarUiState>,
    dayPulse: MutableIntState,
) {
    val now = System.currentTimeMillis()
    // A second tap on the same tab within 400 ms is a double tap.
    val doubleTap = lastClickRoute.value == tab.route && now - lastClickTime.longValue < 400
    lastClickRoute.value = tab.route
    lastClickTime.longValue = now
    // The template manager covers the settings page; any tab tap closes it.
    showAiTemplateManager.value = false

    if (currentRoute == tab.route) {
        if (doubleTap) {
            when (tab.route) {
                "month" -> monthPulse.intValue++
                "day" -> dayPulse.intValue++
            }
        }
        return
    }
    navController.navigate(tab.route) {
        // Nothing is saved or restored: a tab's stack would hold the pages pushed over it (a day opened from the grid or the heatmap).
        popUpTo(navController.graph.findStartDestination().id)
        launchSingleTop = true
    }
}
