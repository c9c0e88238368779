/*
 * Closes the update dialog and resets install state and download progress to null, like
 * UpdateDismiss but without cancelling any background job.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.UpdateInfoResponse

internal class UpdateDismissAndReset(private val updateDialog: MutableState<UpdateInfoResponse?>, private val installState: MutableState<String?>, private val downloadProgress: MutableState<Float?>) : Function0<Unit> {
    override fun invoke() {
        updateDialog.value = null
        installState.value = null
        downloadProgress.value = null
    }
}
