/*
 * Save action for a custom section card: the trimmed draft goes first to onNicknameChange and then
 * to onRename.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class CustomSectionCardSave(private val onNicknameChange: (String) -> Unit, private val onRename: (String) -> Unit, private val tmp: MutableState<String>, private val editing: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        val t = tmp.value.trim()
        // A blank draft skips both callbacks, but editing still ends.
        if (t.isNotEmpty()) {
            onNicknameChange(t)
            onRename(t)
        }
        editing.value = false
    }
}
