/*
 * Draws the company built-in card as a lazy list item from the current company nickname; edits
 * flow back through a remembered lambda into the same state.
 */
package com.nordavik.app.ui.space

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** 空间管理列表中的「公司工作」内置分区卡片。 */
class CompanySectionItem(
    private val onSaveNicknames: (Map<String, String>) -> Unit,
    private val sectionNicknames: Map<String, String>,
    private val nickCompany: MutableState<String>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        BuiltinSectionCard("💼", "公司工作", "company",
            nickCompany.value,
            remember { { v: String -> nickCompany.value = v } },
            onSaveNicknames,
            sectionNicknames)
    }
}
