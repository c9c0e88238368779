/*
 * Opens the binding guide for the "email" topic when a guide callback exists.
 */
package com.nordavik.app.ui.settings

internal class EmailBindingGuideAction(private val onOpenBindingGuide: ((String) -> Unit)?) : Function0<Unit> {
    override fun invoke() {
        // A null callback makes this a no-op.
        onOpenBindingGuide?.invoke("email")
    }
}
