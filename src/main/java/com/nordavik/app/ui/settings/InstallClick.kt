/*
 * Drives the update dialog's main button from installState. A "done" state closes the dialog and
 * clears all update state, and a "ready" state hands over to doInstall. Any other value starts
 * downloadAndPrepare.
 */
package com.nordavik.app.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.UpdateInfoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal class InstallClick(private val canFallback: Boolean, private val info: UpdateInfoResponse, private val installState: MutableState<String?>, private val updateDialog: MutableState<UpdateInfoResponse?>, private val downloadProgress: MutableState<Float?>, private val scope: CoroutineScope, private val context: Context, private val updateJob: Ref.ObjectRef<Job?>) : Function0<Unit> {
    override fun invoke() {
        if (installState.value == "done") {
            updateDialog.value = null
            installState.value = null
            downloadProgress.value = null
        } else if (installState.value == "ready") {
            // Only a failed install closes the dialog; on success the dialog stays open and
            // installState is left to doInstall.
            doInstall(scope, context, installState) { success, _ ->
                if (!success) {
                    updateDialog.value = null
                }
            }
        } else if (installState.value?.startsWith("error:") == true && canFallback) {
            downloadAndPrepare(context, updateJob, scope, downloadProgress, installState, info, true)
        } else {
            downloadAndPrepare(context, updateJob, scope, downloadProgress, installState, info)
        }
    }
}
