/*
 * Forwards a click to the optional AI persona callback, and does nothing when it is null.
 */
package com.nordavik.app.ui.settings

internal class OpenAiPersonaAction(private val onOpenAiPersona: Function0<Unit>?) : Function0<Unit> {
    override fun invoke() {
        onOpenAiPersona?.invoke()
    }
}
