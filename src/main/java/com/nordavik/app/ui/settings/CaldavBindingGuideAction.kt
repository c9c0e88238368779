/*
 * Turns an optional guide callback into a no-argument action that always passes "caldav".
 */
package com.nordavik.app.ui.settings

/** 委派 onOpenBindingGuide("caldav") */
internal class CaldavBindingGuideAction(
    private val onOpenBindingGuide: ((String) -> Unit)?,
) : () -> Unit {
    /**
     * If no callback was supplied, this does nothing.
     */
    override fun invoke() { onOpenBindingGuide?.invoke("caldav") }
}
