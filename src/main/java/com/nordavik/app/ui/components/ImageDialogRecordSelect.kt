/*
 * Closes the image-mode picker, then reports its fixed mode code; a null callback only closes.
 */
package com.nordavik.app.ui.components

internal class ImageDialogRecordSelect(
    private val onShowImageModeDialogChange: (Boolean) -> Unit,
    private val onImageRecordSelect: ((String) -> Unit)?,
    private val code: String
) : () -> Unit {
    override fun invoke() { onShowImageModeDialogChange(false); onImageRecordSelect?.invoke(code) }
}
