/*
 * Cancels any Job held in updateJob, then closes the update dialog and clears install state and
 * download progress, so a reopened dialog starts from null state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.UpdateInfoResponse
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal class UpdateDismiss(private val updateJob: Ref.ObjectRef<Job?>, private val updateDialog: MutableState<UpdateInfoResponse?>, private val installState: MutableState<String?>, private val downloadProgress: MutableState<Float?>) : Function0<Unit> {
    override fun invoke() {
        updateJob.element?.cancel()
        updateDialog.value = null
        installState.value = null
        downloadProgress.value = null
    }
}
