/*
 * Closes the add menu, then navigates to the week route with WeekNavOptions, which turn on
 * single-top launching.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

class NavigateToWeek(
    private val navController: NavHostController,
    private val addMenuOpen: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addMenuOpen.value = false
        navController.navigate("week", WeekNavOptions)
    }
}
