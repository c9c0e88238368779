/*
 * Forwards each invocation unchanged to the toggle callback for the digest header.
 */
package com.nordavik.app.ui.calendar

internal class DigestToggleHeaderAction(private val onToggle: () -> Unit) : () -> Unit {
    override fun invoke() = onToggle()
}
