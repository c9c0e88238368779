/*
 * Draws one AI template as a row in a settings card, with its name, category label and in-use
 * marker on the left and enable, edit and delete buttons on the right. The composable only reads
 * the template t; the scope and the mutable states go unchanged into action objects that serve as
 * the buttons' click handlers, so any loading, error, list, toast or editing updates happen there.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.api.AiTemplateDetail
import com.nordavik.app.data.api.AiTemplateMeta
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.AiTemplateCardContent(
    t: AiTemplateMeta,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    categoryState: MutableState<String>,
    templates: MutableState<List<AiTemplateMeta>>,
    toast: MutableState<String>,
    isNew: MutableState<Boolean>,
    editing: MutableState<AiTemplateDetail?>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the text column take all the width the buttons leave, which keeps the
        // buttons flush right.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                t.name ?: "未命名",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            run {
                // Templates without a category are shown under "parse"
                val cat = t.category ?: "parse"
                // A key with no match in AI_RULE_CATEGORIES, such as an unknown category string,
                // shows no category line at all.
                val catInfo = AI_RULE_CATEGORIES.firstOrNull { it.key == cat }
                if (catInfo != null) {
                    Text(
                        catInfo.icon + " " + catInfo.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // A null is_active counts as inactive both here and in the button check below, so each
            // row shows either this marker or the enable button, never both.
            if (t.is_active == true) {
                Text(
                    "✓ 当前使用中",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        Row {
            if (t.is_active != true) {
                TextButton(
                    onClick = AiTemplateSwitchAction(scope, t, loading, errorMsg, categoryState, templates, toast)
                ) {
                    Text("启用")
                }
            }
            // Edit and delete appear for every template, including the active one.
            TextButton(onClick = EditTemplateAction(scope, isNew, t, editing, toast)) {
                Text("编辑")
            }
            TextButton(
                onClick = DeleteTemplateAction(scope, t, loading, errorMsg, categoryState, templates, toast)
            ) {
                Text("删除")
            }
        }
    }
}
