/*
 * Two route bodies connect the daily-report screens to navigation. Both pop the back stack for
 * back and pass the username stored in TokenManager to the screen.
 */
package com.nordavik.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.nordavik.app.data.local.TokenManager
import com.nordavik.app.ui.dailyreport.DailyReportListScreen
import com.nordavik.app.ui.dailyreport.DailyReportScreen

/** MainApp 路由 dailyReportList：日报文档列表，点文档进入 dailyReport?docId=。 */
@Composable
internal fun DailyReportListScreenContent(tokenManager: TokenManager, navController: NavHostController) {
    // Only the first argument of onOpenReport is put into the route; the second is ignored.
    DailyReportListScreen(
        onBack = { navController.popBackStack() },
        account = tokenManager.getUsername(),
        onOpenReport = { id, _ -> navController.navigate("dailyReport?docId=$id") },
    )
}

/** MainApp 路由 dailyReport?docId=：某个文档的日报填写。 */
@Composable
internal fun DailyReportDetailScreenContent(tokenManager: TokenManager, navController: NavHostController, entry: NavBackStackEntry) {
    // A missing docId argument reaches the screen as an empty string.
    DailyReportScreen(
        onBack = { navController.popBackStack() },
        savedUserId = tokenManager.getUsername(),
        docId = entry.arguments?.getString("docId") ?: "",
    )
}
