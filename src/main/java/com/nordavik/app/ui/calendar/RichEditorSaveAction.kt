/*
 * Saves the editor's string result into the detail state and then hides the rich editor.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

private class RichEditorSaveAction(
    private val detail: MutableState<String>,
    private val showRichEditor: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(md: String) {
        detail.value = md
        showRichEditor.value = false
    }
}
