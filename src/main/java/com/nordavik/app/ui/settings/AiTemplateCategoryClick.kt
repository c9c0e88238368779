/*
 * Click handler that selects category c by writing its key into the shared category state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class AiTemplateCategoryClick(
    private val c: AiRuleCategory,
    private val category: MutableState<String>
) {
    operator fun invoke() {
        category.value = c.key
    }
}
