/*
 * Calls the optional cancel callback, or does nothing when it is null.
 */
package com.nordavik.app.ui.calendar

internal class CancelMedia(
    private val onCancelMedia: (() -> Unit)?
) : (() -> Unit) {
    override fun invoke() {
        onCancelMedia?.invoke()
    }
}
