package com.nordavik.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.nordavik.app.ui.calendar.PullToRefreshBox
import com.nordavik.app.ui.calendar.WeekView
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * MainApp 周视图：当前周的 7 天卡片，左右滑动或箭头换周，点某天进入日视图。
 */
@Composable
internal fun WeekScreenContent(
    calendarState: State<CalendarUiState>,
    calendarViewModel: CalendarViewModel,
    weekPulse: MutableIntState,
    navController: NavHostController,
) {
    val isWeekRefreshing = remember { mutableStateOf(false) }

    // Loads the week shown when the route is entered; changing weeks loads through onWeekChange.
    LaunchedEffect(Unit) {
        calendarViewModel.loadWeekData(calendarState.value.weekYear, calendarState.value.weekOfYear)
    }

    PullToRefreshBox(
        modifier = Modifier.fillMaxSize(),
        refreshing = isWeekRefreshing.value,
        onRefresh = {
            if (!isWeekRefreshing.value) {
                isWeekRefreshing.value = true
                calendarViewModel.loadWeekData(calendarState.value.weekYear, calendarState.value.weekOfYear) {
                    isWeekRefreshing.value = false
                }
            }
        },
        triggerPulse = weekPulse.intValue,
    ) {
        WeekView(
            year = calendarState.value.weekYear,
            weekOfYear = calendarState.value.weekOfYear,
            selectedDate = calendarState.value.selectedDate,
            weekData = calendarState.value.weekData,
            holidays = calendarState.value.holidays,
            onDateSelected = { date ->
                calendarViewModel.selectDate(date)
                navController.navigate("day") { launchSingleTop = true }
            },
            onWeekChange = { year, week -> calendarViewModel.loadWeekData(year, week) },
        )
    }
}
