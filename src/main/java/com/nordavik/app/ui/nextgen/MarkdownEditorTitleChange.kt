/*
 * Writes each received string into the wrapped title state, overwriting the old value.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class MarkdownEditorTitleChange(
    private val title: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        title.value = it
    }
}
