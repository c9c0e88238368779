/*
 * Supplies the body for a navigation destination by showing HeatmapScreen, which is backed by the
 * shared view model, and handing it a callback that takes a date.
 */
package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.stats.HeatmapScreen
import com.nordavik.app.viewmodel.CalendarViewModel

// 工作热力图：点击日期后选中该日并进入 "day"
internal class HeatmapDestination(
    private val calendarViewModel: CalendarViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HeatmapScreen(calendarViewModel, { date ->
            calendarViewModel.selectDate(date)
            // Runs after selectDate, so the view model already holds the tapped date when
            // navigation starts; launchSingleTop adds no second copy if day is already on top.
            navController.navigate("day") { launchSingleTop = true }
        })
    }
}
