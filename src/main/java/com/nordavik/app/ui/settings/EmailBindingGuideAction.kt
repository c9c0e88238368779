package com.nordavik.app.ui.settings

/**
 * Sends the fixed "email" tag. A null onOpenBindingGuide makes this a no-op.
 */
private class EmailBindingGuideAction(private val onOpenBindingGuide: Function1<String?, Unit>?) : Function0<Unit> {
    override fun invoke() {
        onOpenBindingGuide?.invoke("email")
    }
}
