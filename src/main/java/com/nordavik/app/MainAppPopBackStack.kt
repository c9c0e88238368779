/*
 * Callable object that pops the navigation back stack, usable wherever a () -> Unit callback is
 * expected.
 */
package com.nordavik.app

import androidx.navigation.NavHostController

/**
 * 返回上一页。
 */
class MainAppPopBackStack(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
                    navController.popBackStack()
                }

}
