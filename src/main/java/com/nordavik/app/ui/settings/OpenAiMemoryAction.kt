/*
 * Forwards a click to the optional AI memory callback, and does nothing when it is null.
 */
package com.nordavik.app.ui.settings

internal class OpenAiMemoryAction(private val onOpenAiMemory: Function0<Unit>?) : Function0<Unit> {
    override fun invoke() {
        onOpenAiMemory?.invoke()
    }
}
