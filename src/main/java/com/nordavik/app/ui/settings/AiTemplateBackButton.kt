/*
 * Renders a text button that calls the caller's onBack callback when tapped.
 */
package com.nordavik.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun AiTemplateBackButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) { Text("← 返回设置") }
}
