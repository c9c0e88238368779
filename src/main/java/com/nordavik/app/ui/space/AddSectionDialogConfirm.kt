/*
 * Confirm action for the add-section dialog: it reads the four shared states and passes emoji,
 * trimmed name, color and trimmed titleRe to onConfirm.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

// ── Dialog 新增分区 ───────────────────────────────────────────────────────────

internal class AddSectionDialogConfirm(private val onConfirm: (String, String, String, String) -> Unit, private val name: MutableState<String>, private val emoji: MutableState<String>, private val colorHex: MutableState<String>, private val titleRe: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name returns silently, so onConfirm never sees an empty name.
        if (name.value.isBlank()) return
        onConfirm(emoji.value, name.value.trim(), colorHex.value, titleRe.value.trim())
    }
}
