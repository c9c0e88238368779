package com.nordavik.app.ui.calendar

/**
 * Delegates straight to onToggle and holds no state of its own.
 */
private class DigestToggleBodyAction(private val onToggle: () -> Unit) : () -> Unit {
    override fun invoke() = onToggle()
}
