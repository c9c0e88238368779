/*
 * Adapts NavHostController.popBackStack into a plain () -> Unit callback object.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
