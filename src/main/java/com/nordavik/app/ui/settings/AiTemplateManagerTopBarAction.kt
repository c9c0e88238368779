/*
 * Supplies the top bar's new-template button. Clicking it marks the editor as new and sets the
 * editing state to a fresh detail for the selected category.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.nordavik.app.data.api.AiTemplateDetail

internal class AiTemplateManagerTopBarAction(
    private val isNew: MutableState<Boolean>,
    private val category: MutableState<String>,
    private val editing: MutableState<AiTemplateDetail?>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TextButton(
            // Opens an empty editor for a new template, pre-filled with the category's default rule
            onClick = remember {
                {
                    isNew.value = true
                    // A category with no entry in AI_CATEGORY_DEFAULT_RULES starts with empty rule
                    // text.
                    val defaultRule = AI_CATEGORY_DEFAULT_RULES[category.value] ?: ""
                    editing.value = AiTemplateDetail(null, "", defaultRule, false, category.value)
                }
            },
            content = { Text("+ 新建") }
        )
    }
}
