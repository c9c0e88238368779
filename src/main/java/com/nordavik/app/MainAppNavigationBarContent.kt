/*
 * Builds the bottom navigation bar with one item per tab, highlighted when the tab's route equals
 * the current back stack destination. Clicks are handed entirely to MainAppTabClick. It receives
 * the shared click-tracking, pulse, dialog and calendar states held by this class, so it can read
 * and update them.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * MainApp 底部导航栏内容。
 */
class MainAppNavigationBarContent(
    private val navController: NavHostController,
    private val tabs: List<TabItem>,
    private val calendarViewModel: CalendarViewModel,
    private val showAiTemplateManager: MutableState<Boolean>,
    private val lastClickRoute: MutableState<String>,
    private val lastClickTime: MutableLongState,
    private val monthPulse: MutableIntState,
    private val calendarState: State<CalendarUiState>,
    private val dayPulse: MutableIntState,
) {
    @Composable
    operator fun RowScope.invoke() {
                // Observes the back stack as state, so the bar recomposes and moves the highlight
                // whenever navigation changes.
                val navBackStackEntry by navController.currentBackStackEntryAsState()
                // 没有当前路由时视为月视图
                val currentRoute = navBackStackEntry?.destination?.route ?: "month"

                // Items follow the order of tabs. If two tabs share a route, both show as
                // selected.
                for (tab in tabs) {
                    // currentRoute is captured from the composition in which this lambda was
                    // created, so the click handler compares against the route shown at that
                    // moment.
                    NavigationBarItem(
                        selected = currentRoute == tab.route,
                        onClick = {
                            MainAppTabClick(
                                tab = tab,
                                calendarViewModel = calendarViewModel,
                                currentRoute = currentRoute,
                                navController = navController,
                                showAiTemplateManager = showAiTemplateManager,
                                lastClickRoute = lastClickRoute,
                                lastClickTime = lastClickTime,
                                monthPulse = monthPulse,
                                calendarState = calendarState,
                                dayPulse = dayPulse
                            )
                        },
                        icon = {
                            MainAppTabIcon(tab)
                        },
                        label = {

                            MainAppTabLabel(tab)

                        }
                    )
                }

            }

}
