package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CheckUpdateLabel(private val updateStatus: MutableState<String?>) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(`$this$OutlinedButton`: RowScope, composer: Composer, `$changed`: Int) {
        // The body reruns unless Compose reports no relevant change and the composer allows
        // skipping; otherwise the group is skipped.
        if (`$changed` and 0x51 != 16 || !composer.skipping) {
            // Only "checking" and "up-to-date" have their own labels; null and every "error:"
            // status fall through to the default label, so error text never appears here.
            when (getUpdateStatus(updateStatus)) {
                "checking" -> {
                    CircularProgressIndicator(Modifier.size(16.dp), 0L, 2.dp, 0L, 0, composer, 390, 26)
                    Spacer(Modifier.width(8.dp), composer, 6)
                    Text("检查更新中...", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                "up-to-date" -> Text("✅ 已是最新版本", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                else -> Text("🔍 检查更新", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
