/*
 * Sets launchSingleTop, so navigating to search while it is already on top adds no second copy.
 */
package com.nordavik.app

object SearchNavOptions : (androidx.navigation.NavOptionsBuilder) -> Unit {
    override fun invoke(builder: androidx.navigation.NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
