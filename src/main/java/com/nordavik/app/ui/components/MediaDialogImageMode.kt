/*
 * Swaps dialogs in one click: hides the media chooser, then shows the image-mode picker.
 */
package com.nordavik.app.ui.components

internal class MediaDialogImageMode(
    private val onShowMediaDialogChange: (Boolean) -> Unit,
    private val onShowImageModeDialogChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() { onShowMediaDialogChange(false); onShowImageModeDialogChange(true) }
}
