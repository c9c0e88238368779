/*
 * An options block that sets launchSingleTop, so a destination already on top is not stacked
 * twice.
 */
package com.nordavik.app

import androidx.navigation.NavOptionsBuilder

internal object NavigateSingleTop : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
