/*
 * Navigates to the space route with launchSingleTop, so repeated calls while space is on top add
 * no duplicate entry.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

internal class NavigateToSpaceAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("space") { launchSingleTop = true }
    }
}
