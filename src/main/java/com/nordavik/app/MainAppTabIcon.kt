package com.nordavik.app

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** MainApp 底部 Tab 图标。 */
@Composable
internal fun MainAppTabIcon(tab: TabItem) {
    Icon(tab.icon, contentDescription = null)
}
