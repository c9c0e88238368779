/*
 * Click handler that hides the media chooser by reporting false.
 */
package com.nordavik.app.ui.components

internal class MediaDialogClose(
    private val onShowMediaDialogChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() { onShowMediaDialogChange(false) }
}
