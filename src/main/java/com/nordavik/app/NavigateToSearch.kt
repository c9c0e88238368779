/*
 * Navigates to the search route with SearchNavOptions, so the search screen launches single-top.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

class NavigateToSearch(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("search", SearchNavOptions)
    }
}
