/*
 * Hides the media chooser, then opens the queue dialog and requests tasks for the captured date,
 * which may be null; each missing callback is skipped.
 */
package com.nordavik.app.ui.components

import java.time.LocalDate

internal class MediaDialogQueue(
    private val onShowMediaDialogChange: (Boolean) -> Unit,
    private val onShowQueueDialogChange: ((Boolean) -> Unit)?,
    private val onLoadMediaTasks: ((LocalDate?) -> Unit)?,
    private val queueDate: LocalDate?
) : () -> Unit {
    override fun invoke() {
        onShowMediaDialogChange(false); onShowQueueDialogChange?.invoke(true); onLoadMediaTasks?.invoke(queueDate)
    }
}
