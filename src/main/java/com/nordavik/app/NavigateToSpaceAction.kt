package com.nordavik.app

import androidx.navigation.NavHostController

private class NavigateToSpaceAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // launchSingleTop keeps repeated taps from pushing a second "space" entry onto the top.
        navController.navigate("space") { launchSingleTop = true }
    }
}
