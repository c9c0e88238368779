/*
 * Forwards cancel to an optional callback; a null callback does nothing.
 */
package com.nordavik.app.ui.ai

internal class AIChatCancelMediaAdapter(
    private val onCancelMedia: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        onCancelMedia?.invoke()
    }
}
