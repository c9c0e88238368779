/*
 * Builds the manual sync button's content inside its row. While a sync runs, it adds a small
 * spinner ahead of the text.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 「手动同步」按钮 text：同步中显示进度条 + 文本 */
@Composable
internal fun RowScope.SyncButtonLabel(isSyncing: Boolean) {
    // The spinner and spacer are emitted only while syncing, so otherwise the text stands alone in
    // the row.
    if (isSyncing) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.width(8.dp))
    }
    // The same isSyncing flag drives both the spinner and this text, so the two always switch
    // together.
    Text(if (isSyncing) "同步中..." else "🔄 手动同步")
}
