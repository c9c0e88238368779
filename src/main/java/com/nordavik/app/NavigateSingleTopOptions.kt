/*
 * Singleton options block that sets singleTop, so navigating to the destination already on top
 * adds no duplicate.
 */
package com.nordavik.app

import androidx.navigation.NavOptionsBuilder

/** MainApp：导航选项 - 以 singleTop 方式启动 */
internal object NavigateSingleTopOptions : Function1<NavOptionsBuilder, Unit> {
  override fun invoke(it: NavOptionsBuilder) {
    it.launchSingleTop = true
  }
}
