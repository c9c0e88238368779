/*
 * Wraps onDismiss in a plain () -> Unit that calls it once per invocation.
 */
package com.nordavik.app.ui.nextgen

class AiRecordOverlayDismissForward(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() { onDismiss() }
}
