/*
 * Hides the media chooser, then starts voice recording; a null callback only closes.
 */
package com.nordavik.app.ui.components

internal class MediaDialogVoiceRecord(
    private val onShowMediaDialogChange: (Boolean) -> Unit,
    private val onVoiceRecord: (() -> Unit)?
) : () -> Unit {
    override fun invoke() { onShowMediaDialogChange(false); onVoiceRecord?.invoke() }
}
