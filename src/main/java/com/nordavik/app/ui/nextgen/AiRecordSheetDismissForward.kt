/*
 * Wraps onDismiss in a plain () -> Unit that forwards each call unchanged.
 */
package com.nordavik.app.ui.nextgen

class AiRecordSheetDismissForward(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() { onDismiss() }
}
