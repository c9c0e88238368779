/*
 * Forwards a click to the templates callback, doing nothing when null.
 */
package com.nordavik.app.ui.settings

internal class OpenAiTemplatesClick(private val onOpenAiTemplates: Function0<Unit>?) : Function0<Unit> {
    override fun invoke() {
        onOpenAiTemplates?.invoke()
    }
}
