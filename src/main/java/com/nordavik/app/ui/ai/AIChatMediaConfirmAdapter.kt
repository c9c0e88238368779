package com.nordavik.app.ui.ai

/**
 * Adapts the card's confirm (text, date, start, section) to the callback's order; a null callback makes
 * confirming a no-op.
 */
internal class AIChatMediaConfirmAdapter(
    private val onConfirmMedia: ((String, String, String, String) -> Unit)?,
) : Function4<String, String, String, String, Unit> {
    override fun invoke(
        text: String,
        date: String,
        start: String,
        section: String,
    ) {
        // The callback takes the section before the start time.
        onConfirmMedia?.invoke(text, date, section, start)
    }
}
