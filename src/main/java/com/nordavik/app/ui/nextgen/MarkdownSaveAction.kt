/*
 * Reads the five shared text states at the moment of the call, not at construction, and passes
 * them to onSave in title, text, location, start, end order.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class MarkdownSaveAction(
    private val onSave: (String, String, String, String, String) -> Unit,
    private val title: MutableState<String>,
    private val text: MutableState<String>,
    private val location: MutableState<String>,
    private val startTime: MutableState<String>,
    private val endTime: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Only the body text keeps its surrounding whitespace; for example, " 9:00 " becomes
        // "9:00".
        onSave(title.value.trim(), text.value, location.value.trim(), startTime.value.trim(), endTime.value.trim())
    }
}
