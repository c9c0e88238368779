/*
 * Renders the month calendar as a navigation destination, with a pull-to-refresh container around
 * the month grid. All shown data comes from the shared calendar UI state, and every user action is
 * forwarded to the calendar view model. A local flag tracks a forced month refresh. It is set
 * before the request and cleared only by the view model's completion callback. Picking a date also
 * opens the "day" route.
 */
package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.calendar.MonthView
import com.nordavik.app.ui.calendar.PullToRefreshBox
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * MainApp 日历主界面（月视图）。
 */
class MainAppCalendarRoute(
    private val calendarViewModel: CalendarViewModel,
    private val calendarState: State<CalendarUiState>,
    private val monthPulse: MutableIntState,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
                // Held per composition, so the flag starts as false again whenever this route is
                // composed anew.
                val isMonthRefreshing = remember { mutableStateOf(false) }

                LaunchedEffect(Unit) {
                    calendarViewModel.loadTodoOverview()
                }

                PullToRefreshBox(
                    modifier = Modifier.fillMaxSize(),
                    refreshing = isMonthRefreshing.value,
                    onRefresh = {
                        if (!isMonthRefreshing.value) {
                            // Set before the request so that further pulls are ignored by the
                            // guard until the callback clears it.
                            isMonthRefreshing.value = true
                            calendarViewModel.refreshMonthForce(
                                calendarState.value.currentYear,
                                calendarState.value.currentMonth
                            ) {
                                // This is the only place the flag is cleared, so the indicator
                                // keeps showing until refreshMonthForce invokes this callback.
                                isMonthRefreshing.value = false
                            }
                            // Starts right after the month refresh is requested, without waiting
                            // for its callback.
                            calendarViewModel.loadTodoOverview()
                        }
                    },
                    monthPulse.intValue
                ) {
                    // Reading calendarState.value here subscribes this content to the UI state, so
                    // the grid recomposes when any of these fields change.
                    MonthView(
                        year = calendarState.value.currentYear,
                        month = calendarState.value.currentMonth,
                        selectedDate = calendarState.value.selectedDate,
                        daySummaries = calendarState.value.daySummaries,
                        holidays = calendarState.value.holidays,
                        onDateSelected = { date ->
                            calendarViewModel.selectDate(date)
                            navController.navigate("day") {
                                // Avoids pushing a second "day" entry when it is already on top.
                                launchSingleTop = true
                            }
                        },
                        onMonthChange = { year, month ->
                            calendarViewModel.setMonth(year, month)
                        },
                        todoOverview = calendarState.value.todoOverview,
                        onToggleTodo = { todoId ->
                            calendarViewModel.toggleTodo(todoId)
                        }
                    )
                }
            }

}
