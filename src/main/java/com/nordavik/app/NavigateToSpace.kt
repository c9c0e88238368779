/*
 * Navigates to the "space" route with the single-top options from NavigateSingleTop.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

private class NavigateToSpace(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("space", NavigateSingleTop)
    }
}
