/*
 * Renders one caption line, for use as a lazy-list item, that names the active template in the
 * current category.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordavik.app.data.api.AiTemplateMeta

internal class AiTemplateActiveLabel(
    private val curCat: AiRuleCategory?,
    private val templates: MutableState<List<AiTemplateMeta>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Takes the first template whose is_active is exactly true, so a null flag counts as
        // inactive. An empty list, or one with no active entry, falls back to the fixed default
        // name. A null curCat leaves the label part of the caption empty.
        val activeName = templates.value.find { it.is_active == true }?.name ?: "默认规则"
        Text(
            text = "当前${curCat?.label ?: ""}激活：$activeName",
            modifier = Modifier.padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
