package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** btnText is the only input. */
internal fun installButtonLabel(btnText: String): @Composable RowScope.() -> Unit = {
    Text(btnText)
}
