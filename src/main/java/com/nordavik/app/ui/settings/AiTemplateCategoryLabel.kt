/*
 * Renders a category's icon and its label as one text, separated by a space.
 */
package com.nordavik.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AiTemplateCategoryLabel(private val c: AiRuleCategory) {
    @Composable
    operator fun invoke() {
        Text("${c.icon} ${c.label}")
    }
}
