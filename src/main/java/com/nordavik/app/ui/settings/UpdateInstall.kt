/*
 * Runs the app-update flow in two steps: downloadAndPrepare starts UpdateService inside a
 * coroutine and copies its broadcasts into Compose state, and doInstall later hands the APK at
 * updateApkFile to installApk. installState follows a small string protocol of "working:<text>",
 * "error:<text>", "ready" and "done", while progress is null for an indeterminate bar and a
 * fraction otherwise. jobRef holds the current preparation job, so a new call replaces the old
 * one. The fmt helpers turn millisecond timestamps into UTC date strings.
 */
package com.nordavik.app.ui.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.nordavik.app.data.model.UpdateInfoResponse
import com.nordavik.app.update.UpdateService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref

/** Where UpdateService leaves the new APK. */
internal fun updateApkFile(ctx: Context) = File(File(ctx.cacheDir, "downloads"), "workcalendar_update.apk")

/**
 * Starts UpdateService (a diff patch first unless [force]) and follows its broadcasts: progress,
 * "working:<step>", then "ready" or "error:<text>" in [installState].
 */
internal fun downloadAndPrepare(
    ctx: Context, jobRef: Ref.ObjectRef<Job?>, scope: CoroutineScope, progress: MutableState<Float?>,
    installState: MutableState<String?>, info: UpdateInfoResponse, force: Boolean = false,
) {
    // Cancelling the earlier job runs its finally block, which unregisters that run's receiver and
    // stops the service if the run had not finished, so only one preparation listens at a time.
    jobRef.element?.cancel()
    installState.value = "working:准备更新..."
    // Null shows an indeterminate bar until the first progress broadcast arrives.
    progress.value = null
    jobRef.element = scope.launch {
        // Completed by either ERROR or DONE; the coroutine suspends on it, which keeps the
        // receiver registered for the whole run.
        val finished = CompletableDeferred<Unit>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                when (i.action) {
                    // A broadcast without the extra reads as 0f.
                    UpdateService.ACTION_PROGRESS -> progress.value = i.getFloatExtra(UpdateService.EXTRA_PROGRESS, 0f)
                    UpdateService.ACTION_MESSAGE -> installState.value = "working:" + (i.getStringExtra(UpdateService.EXTRA_TEXT) ?: "")
                    UpdateService.ACTION_ERROR -> {
                        installState.value = "error:" + (i.getStringExtra(UpdateService.EXTRA_TEXT) ?: "更新失败")
                        finished.complete(Unit)
                    }
                    UpdateService.ACTION_DONE -> {
                        progress.value = 1f
                        installState.value = "ready"
                        finished.complete(Unit)
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            listOf(UpdateService.ACTION_PROGRESS, UpdateService.ACTION_MESSAGE, UpdateService.ACTION_ERROR, UpdateService.ACTION_DONE).forEach(::addAction)
        }
        // The receiver is registered before the service is started, so it is already listening
        // when the service begins broadcasting.
        ContextCompat.registerReceiver(ctx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        try {
            UpdateService.start(ctx, info, force)
            // Cancelling the job throws here and goes straight to the finally block.
            finished.await()
        } finally {
            ctx.unregisterReceiver(receiver)
            // The deferred is still open only when the job was cancelled or start threw, and only
            // then is the service asked to stop.
            if (!finished.isCompleted) UpdateService.stopIfActive(ctx)
        }
    }
}

/** Hands the prepared APK to the system installer; "done" once the installer is open. */
internal fun doInstall(scope: CoroutineScope, ctx: Context, installState: MutableState<String?>, cb: (Boolean, String?) -> Unit) {
    scope.launch {
        try {
            // Any exception from installApk becomes an "error:" state and cb(false, message); a
            // null message gives the fallback text in the state but null to cb.
            installApk(ctx.applicationContext, updateApkFile(ctx))
            installState.value = "done"
            cb(true, null)
        } catch (e: Exception) {
            installState.value = "error:" + (e.message ?: "安装失败")
            cb(false, e.message)
        }
    }
}

/**
 * Builds a new formatter on each call, fixed to UTC and Locale.US, so the result does not depend
 * on the device zone or locale.
 */
private fun fmt(pattern: String, ms: Long): String =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

/** The date picker gives UTC midnight, so the day is read in UTC. */
internal fun fmtCleanupDate(ms: Long): String = "📅 " + fmt("yyyy-MM-dd", ms)
/**
 * Same UTC day as fmtCleanupDate, but without the emoji prefix.
 */
internal fun fmtCleanupDay(ms: Long): String = fmt("yyyy-MM-dd", ms)
/**
 * Year and month only, read in UTC.
 */
internal fun fmtCleanupMonth(ms: Long): String = fmt("yyyy-MM", ms)
