/*
 * Shows the daily report form as a navigation destination. Back pops the stack, and the username
 * saved by the token manager is passed in as the user id.
 */
package com.nordavik.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.ui.dailyreport.DailyReportScreen

/**
 * MainApp 日报填报界面。
 */
class MainAppDailyReportRoute(
    private val tokenManager: TokenManager,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
                // The username is read again on each composition of this route.
                DailyReportScreen(
                    onBack = { navController.popBackStack() },
                    savedUserId = tokenManager.getUsername()
                )
            }

}
