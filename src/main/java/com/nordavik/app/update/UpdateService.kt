/*
 * Runs an in-app update as a foreground service: start() packs the update info into an intent,
 * onStartCommand hands it to a worker thread, and doDownloadAndPrepare either downloads a patch
 * and merges it against the installed APK or downloads the full APK, then verifies MD5. A merged
 * APK that fails the check triggers one full download. Progress, messages, errors and completion
 * go out as broadcasts and through the ongoing notification, while the companion's volatile fields
 * let other code poll the status. Stopping clears active, which the download loop checks before
 * every read.
 */
package com.nordavik.app.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.nordavik.app.MainActivity
import com.nordavik.app.data.model.UpdateInfoResponse
import com.nordavik.app.util.BSPatch
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * App 内更新前台服务：下载（优先差异补丁）-> 本地合并出新包。
 * 进度/结果通过广播发出。
 */
class UpdateService : Service() {

    /**
     * Main-thread handler that the worker thread posts notification updates through.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        const val ACTION_START = "com.nordavik.app.UPDATE_START"
        const val ACTION_STOP = "com.nordavik.app.UPDATE_STOP"
        const val ACTION_PROGRESS = "com.nordavik.app.UPDATE_PROGRESS"
        const val ACTION_MESSAGE = "com.nordavik.app.UPDATE_MESSAGE"
        const val ACTION_ERROR = "com.nordavik.app.UPDATE_ERROR"
        const val ACTION_DONE = "com.nordavik.app.UPDATE_DONE"
        const val EXTRA_PROGRESS = "progress" // Float，进度不确定时为 0
        const val EXTRA_TEXT = "text"
        const val CHANNEL_ID = "app_update"
        const val NOTIF_ID = 3001

        // 供外部同步查询运行状态
        @Volatile var active: Boolean = false
        @Volatile var state: String? = null      // "working:xxx" | "ready" | "error:xxx"
        @Volatile var progress: Float? = null    // null=不确定
        // Missing fields become blank strings, 0 or false, so the worker reads extras without null
        // handling; diff_available is true only when the response holds exactly true.
        fun start(context: Context, info: UpdateInfoResponse, forceFull: Boolean) {
            val intent = Intent(context, UpdateService::class.java).setAction(ACTION_START)
                .putExtra("latest_version", info.latest_version ?: "")
                .putExtra("version_code", info.version_code ?: 0)
                .putExtra("apk_url", info.apk_url ?: "")
                .putExtra("md5", info.md5 ?: "")
                .putExtra("diff_available", info.diff_available == true)
                .putExtra("diff_url", info.diff_url ?: "")
                .putExtra("diff_md5", info.diff_md5 ?: "")
                .putExtra("force_full", forceFull)
            // A service started this way must call startForeground promptly, which onCreate does.
            context.startForegroundService(intent)
        }
        fun stopIfActive(context: Context) {
            // Sends ACTION_STOP unconditionally; onStartCommand then clears active so a running
            // download aborts on its next read.
            context.startService(Intent(context, UpdateService::class.java).setAction(ACTION_STOP))
        }
    }

    override fun onCreate() {
        super.onCreate()
        createChannel()
        startForeground(NOTIF_ID, buildNotification("准备更新..."))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // With active false, downloadTo throws, and the worker's catch resets state to null
            // instead of reporting an error.
            ACTION_STOP -> { active = false; stopSelf() }
            ACTION_START -> {
                active = true
                state = "working:准备更新..."
                progress = null
                val forceFull = intent.getBooleanExtra("force_full", false)
                // Network, hashing and patching run on a plain background thread; every
                // ACTION_START starts a new one.
                Thread {
                    try {
                        doDownloadAndPrepare(intent, forceFull)
                    } catch (e: Throwable) {
                        if (!active) { state = null; return@Thread } // stopped: the download was cancelled
                        active = false
                        state = "error:" + (e.message ?: "更新失败")
                        notifyMessage("更新失败")
                        sendBroadcast(Intent(ACTION_ERROR).putExtra(EXTRA_TEXT, e.message ?: "更新失败"))
                        stopSelf()
                    }
                }.start()
            }
        }
        // The system will not restart the service after killing it, so an interrupted update has
        // to be started again through start().
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun doDownloadAndPrepare(intent: Intent, forceFull: Boolean) {
        val ctx = applicationContext
        // Both the patch and the new APK live here and are overwritten on each run.
        val dir = java.io.File(ctx.cacheDir, "downloads").apply { mkdirs() }
        val newApk = java.io.File(dir, "workcalendar_update.apk")
        val fullUrl = intent.getStringExtra("apk_url") ?: ""
        val fullMd5 = intent.getStringExtra("md5") ?: ""
        // The patch path is taken only if it is not forced off, the server flags a diff, and the
        // diff URL is non-blank.
        val diffOn = !forceFull && intent.getBooleanExtra("diff_available", false) &&
            !intent.getStringExtra("diff_url").isNullOrBlank()

        if (diffOn) {
            setState("下载差异补丁 (省流量)...")
            val diffUrl = intent.getStringExtra("diff_url") ?: ""
            // 相对路径补全为完整地址
            val resolved = if (diffUrl.startsWith("http://") || diffUrl.startsWith("https://"))
                // A diffUrl that starts with a slash is appended after baseUrl with its trailing
                // slashes removed, so no double slash appears.
                diffUrl else com.nordavik.app.data.api.ApiClient.baseUrl.trimEnd('/') + diffUrl
            val patch = java.io.File(dir, "update.patch")
            downloadTo(resolved, patch) { p -> setProgress(p) }
            val diffMd5 = intent.getStringExtra("diff_md5") ?: ""
            // The patch hash is checked only when one was supplied, and a mismatch ends the update
            // without falling back to the full package.
            if (diffMd5.isNotBlank() && md5Hex(patch) != diffMd5) throw Exception("补丁校验失败")

            setState("本地合并新版本...")
            setProgress(null) // 合并期间给不确定进度
            // The installed base APK is the old side of the merge; sourceDir is used when
            // packageCodePath is null.
            val old = java.io.File(ctx.packageCodePath ?: ctx.applicationInfo.sourceDir)
            BSPatch.patch(old, newApk, patch)
        } else {
            setState("下载完整安装包...")
            if (fullUrl.isBlank()) throw Exception("下载地址为空")
            downloadTo(fullUrl, newApk) { p -> setProgress(p) }
        }

        // 校验合并/下载后的新 APK MD5；若差异合并产物与远端不符，回退到完整包再下载一次。
        if (fullMd5.isNotBlank() && md5Hex(newApk) != fullMd5) {
            if (diffOn) {
                setState("合并版本不匹配，改下完整包...")
                setProgress(null)
                if (fullUrl.isBlank()) throw Exception("下载地址为空")
                downloadTo(fullUrl, newApk) { p -> setProgress(p) }
                // A second mismatch after the full download is final.
                if (md5Hex(newApk) != fullMd5) throw Exception("安装包校验失败")
            } else {
                throw Exception("安装包校验失败")
            }
        }

        // Status fields are set before the DONE broadcast, so a receiver that reads the companion
        // sees "ready".
        active = false
        state = "ready"
        progress = 1f
        sendBroadcast(Intent(ACTION_DONE))
        // Passing true also removes the notification.
        stopForeground(true)
        stopSelf()
    }

    private fun setState(text: String) {
        // Keeps the "working:" prefix format that state documents; the broadcast carries the bare
        // text.
        state = "working:$text"
        handler.post { updateNotification("正在$text") }
        sendBroadcast(Intent(ACTION_MESSAGE).putExtra(EXTRA_TEXT, text))
    }
    private fun setProgress(pct: Float?) {
        progress = pct
        // Indeterminate progress is broadcast as 0f, so only the companion's progress field tells
        // it apart from a real zero.
        sendBroadcast(Intent(ACTION_PROGRESS).putExtra(EXTRA_PROGRESS, pct ?: 0f))
    }
    /**
     * Used by the error path, which runs on the worker thread.
     */
    private fun notifyMessage(t: String) = handler.post { updateNotification(t) }

    private fun createChannel() {
        val nm = getSystemService(NotificationManager::class.java)
        // Low importance keeps the update notification silent.
        val ch = NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW)
        ch.setShowBadge(false)
        nm!!.createNotificationChannel(ch)
    }
    private fun buildNotification(text: String): Notification {
        // Tapping the notification opens MainActivity.
        val pi = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("正在下载更新")
            .setContentText(text)
            .setSmallIcon(com.nordavik.app.R.mipmap.ic_launcher)
            .setContentIntent(pi)
            .setOngoing(true)
            .build()
    }
    private fun updateNotification(text: String) {
        getSystemService(NotificationManager::class.java)!!.notify(NOTIF_ID, buildNotification(text))
    }

    private fun downloadTo(url: String, target: java.io.File, onProgress: (Float) -> Unit) {
        // Allows 20 s to connect and 10 minutes between reads; HttpURLConnection follows redirects
        // only within the same protocol.
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 20000; readTimeout = 600000; instanceFollowRedirects = true
        }
        conn.connect()
        // Any non-2xx response fails the whole update, with the code in the message.
        if (conn.responseCode !in 200..299) { conn.disconnect(); throw Exception("下载失败 HTTP ${conn.responseCode}") }
        // This is -1 when the server sends no length, and then no progress is reported at all.
        val total = conn.contentLengthLong
        conn.inputStream.use { input ->
            FileOutputStream(target).use { out ->
                val buf = ByteArray(64 * 1024)
                var done = 0L
                var lastEmit = 0L
                while (true) {
                    // Cancellation is checked before every read, so a stop takes effect within one
                    // 64 KB chunk.
                    if (!active) throw Exception("更新已取消")
                    val n = input.read(buf)
                    if (n <= 0) break
                    out.write(buf, 0, n)
                    done += n
                    // 每下载 200KB 上报一次进度
                    if (total > 0 && (done - lastEmit >= 200 * 1024)) {
                        lastEmit = done
                        onProgress((done.toFloat() / total).coerceIn(0f, 1f))
                    }
                }
                // Reports completion even when the last chunk did not cross the 200 KB step.
                if (total > 0) onProgress(1f)
            }
        }
    }

    private fun md5Hex(f: java.io.File): String {
        val d = java.security.MessageDigest.getInstance("MD5")
        f.inputStream().use { inp ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = inp.read(buf); if (n <= 0) break; d.update(buf, 0, n)
            }
        }
        // Produces 32 lowercase hex characters, and callers compare them exactly, so an expected
        // hash matches only in lowercase.
        return d.digest().joinToString("") { "%02x".format(it) }
    }
}
