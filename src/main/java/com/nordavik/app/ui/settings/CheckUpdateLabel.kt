/*
 * Builds the row content of the check-update button from the status string: a small spinner and
 * text while "checking", a done text for "up-to-date", and the default label for anything else, so
 * null and every "error:" value look the same.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun checkUpdateLabel(updateStatus: MutableState<String?>): @Composable RowScope.() -> Unit = {
    when (updateStatus.value) {
        "checking" -> {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
            Text("检查更新中...")
        }
        "up-to-date" -> Text("✅ 已是最新版本")
        else -> Text("🔍 检查更新")
    }
}
