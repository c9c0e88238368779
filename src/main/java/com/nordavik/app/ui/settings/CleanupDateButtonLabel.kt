/*
 * Renders the cleanup date button's text from the shared picker state, and shows a prompt when no
 * date is set.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 清理日期按钮 text：根据当前选择日期格式化，未选择时显示提示 */
@Composable
internal fun RowScope.CleanupDateButtonLabel(cleanupDateMs: MutableState<Long?>) {
    // Reading .value inside a composable subscribes to the state, so the label recomposes whenever
    // the chosen date changes.
    val s = cleanupDateMs.value
        ?.let { fmtCleanupDate(it) }
        ?: "📅 选择日期"
    Text(s)
}
