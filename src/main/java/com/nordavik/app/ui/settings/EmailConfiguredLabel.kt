/*
 * Picks the email button text from whether email is already configured.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * True shows the modify-config text, and false shows the configure-email text.
 */
internal fun emailConfiguredLabel(emailConfigured: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (emailConfigured) { "修改配置" } else { "配置邮箱" })
}
