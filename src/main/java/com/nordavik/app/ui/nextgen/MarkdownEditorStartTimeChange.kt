/*
 * Stores each string passed to it in the wrapped startTime state, replacing the previous value.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class MarkdownEditorStartTimeChange(
    private val startTime: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        startTime.value = it
    }
}
