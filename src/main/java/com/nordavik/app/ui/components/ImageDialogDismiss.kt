/*
 * Click handler that closes the image-mode picker by reporting false.
 */
package com.nordavik.app.ui.components

internal class ImageDialogDismiss(
    private val onShowImageModeDialogChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() { onShowImageModeDialogChange(false) }
}
