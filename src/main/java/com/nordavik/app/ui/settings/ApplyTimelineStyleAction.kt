/*
 * Same shape as the summary action but sends "timeline", so both actions update the same
 * per-section handlers and shared state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ApplyTimelineStyleAction(
    private val section: String,
    private val onCompanyStyleChange: ((String) -> Unit)?,
    private val onPersonalStyleChange: ((String) -> Unit)?,
    private val onChatStyleChange: ((String) -> Unit)?,
    private val styleDialogFor: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // An unrecognised section falls through to the chat handler, and a null handler just skips
        // the call.
        when (section) {
            "company" -> onCompanyStyleChange?.invoke("timeline")
            "personal" -> onPersonalStyleChange?.invoke("timeline")
            else -> onChatStyleChange?.invoke("timeline")
        }
        styleDialogFor.value = null
    }
}
