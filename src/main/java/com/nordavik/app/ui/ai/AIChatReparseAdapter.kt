/*
 * Forwards edited text for reparsing to an optional callback; null does nothing.
 */
package com.nordavik.app.ui.ai

internal class AIChatReparseAdapter(
    private val onReparsePreview: ((String) -> Unit)?,
) : Function1<String, Unit> {
    override fun invoke(newText: String) {
        onReparsePreview?.invoke(newText)
    }
}
