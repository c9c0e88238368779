/*
 * Requests the "caldav" binding guide through the optional callback; null does nothing.
 */
package com.nordavik.app.ui.settings

class OpenCaldavGuideAction(
    private val onOpenBindingGuide: ((String) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        onOpenBindingGuide?.invoke("caldav")
    }
}
