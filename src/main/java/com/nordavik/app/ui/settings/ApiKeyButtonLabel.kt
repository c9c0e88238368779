/*
 * Picks the API-key button text from whether a key mask is present.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Any non-null mask counts as a key being set and shows the modify/clear text.
 */
internal fun apiKeyButtonLabel(myApiKeyMask: String?): @Composable RowScope.() -> Unit = {
    Text(if (myApiKeyMask != null) { "修改/清除" } else { "设置" })
}
