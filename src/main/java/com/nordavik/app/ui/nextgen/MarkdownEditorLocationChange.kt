/*
 * Stores each string passed to it in the wrapped location state, replacing the previous value.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class MarkdownEditorLocationChange(
    private val location: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        location.value = it
    }
}
