/*
 * Hides the rich editor by setting its shared visibility flag to false.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class HideRichEditorAction(private val showRichEditor: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRichEditor.value = false
    }
}
