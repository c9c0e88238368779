package com.nordavik.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** MainApp 底部 Tab 文字。 */
@Composable
internal fun MainAppTabLabel(tab: TabItem) {
    Text(tab.label)
}
