/*
 * Shared options for navigate() calls that reuse the destination already on top.
 */
package com.nordavik.app

import androidx.navigation.NavOptionsBuilder

internal val SingleTopOptions: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
