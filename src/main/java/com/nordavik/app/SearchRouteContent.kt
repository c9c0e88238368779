/*
 * Builds the search route's screen, connecting its back and result callbacks to the navigation
 * controller and the calendar view model. Picking a result records it as the search target,
 * selects its parsed date, then navigates to the day route.
 */
package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.ui.search.SearchScreen
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate

internal class SearchRouteContent(
    private val navController: NavHostController,
    private val calendarViewModel: CalendarViewModel,
) {
    @Composable
    fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry) {
        val onBack: () -> Unit = { navController.popBackStack() }
        val onNavigateToResult: (String, String, Int, String) -> Unit =
            { targetDate, section, id, _ ->
                calendarViewModel.setSearchTarget(targetDate, section, id)
                calendarViewModel.selectDate(LocalDate.parse(targetDate))
                navController.navigate("day") {
                    // Pops every entry above the graph's start destination, so going back from the
                    // day route lands on the start screen instead of on search.
                    popUpTo(navController.graph.startDestinationId)
                    launchSingleTop = true
                }
            }
        SearchScreen(
            onBack, onNavigateToResult
        )
    }
}
