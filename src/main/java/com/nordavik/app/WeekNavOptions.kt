/*
 * Sets launchSingleTop, so navigating to week while it is already on top adds no second copy.
 */
package com.nordavik.app

object WeekNavOptions : (androidx.navigation.NavOptionsBuilder) -> Unit {
    override fun invoke(builder: androidx.navigation.NavOptionsBuilder) {
        builder.launchSingleTop = true
    }
}
