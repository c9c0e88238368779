/*
 * Hides the media chooser by reporting false to its flag setter.
 */
package com.nordavik.app.ui.components

internal class MediaDialogDismiss(
    private val onShowMediaDialogChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() { onShowMediaDialogChange(false) }
}
