/*
 * Navigates to the daily report list route with singleTop, so repeated taps don't stack duplicate
 * screens.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

/** MainApp：打开日报列表 */
internal class OpenDailyReportListAction(private val navController: NavHostController) : Function0<Unit> {
  override fun invoke() {
    navController.navigate("dailyReportList", NavigateSingleTopOptions)
  }
}
