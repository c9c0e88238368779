/*
 * Edit-button handler that flips the shared editing flag, so repeated taps alternately open and
 * close editing.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

// ── 内置分区卡片（可修改昵称） ────────────────────────────────────────────────

internal class BuiltinSectionCardToggleEditing(private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editing.value = !editing.value
    }
}
