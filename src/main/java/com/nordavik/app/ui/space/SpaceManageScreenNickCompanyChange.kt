/*
 * Text-change callback that stores each new input in the nickCompany state, untrimmed and
 * unvalidated.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

// ── 预置分区卡片（可编辑昵称） ─────────────────────────────────────────────────

internal class SpaceManageScreenNickCompanyChange(private val nickCompany: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        nickCompany.value = it
    }
}
