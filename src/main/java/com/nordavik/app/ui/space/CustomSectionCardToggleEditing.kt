/*
 * Edit-button handler that flips the shared editing flag, so repeated taps alternately open and
 * close editing.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

// ── 自定义分区卡片 ────────────────────────────────────────────────────────────

internal class CustomSectionCardToggleEditing(private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editing.value = !editing.value
    }
}
