package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class InstallButtonLabel(private val btnText: String) : Function3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(`$this$TextButton`: RowScope, composer: Composer, `$changed`: Int) {
        // Rerun unless Compose reports no relevant change and skipping is allowed; btnText is the
        // only input.
        if (`$changed` and 0x51 != 16 || !composer.skipping) {
            Text(btnText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
