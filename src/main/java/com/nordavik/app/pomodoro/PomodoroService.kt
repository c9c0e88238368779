package com.nordavik.app.pomodoro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.nordavik.app.R

/**
 * Runs one focus countdown. The countdown itself lives in the companion (shared values read by
 * PomodoroActivity, a once-per-second tick on the main looper); the service keeps the ongoing
 * notification on the `pomodoro_focus` channel while a session runs. Every second a
 * POMODORO_TICK broadcast carries the state; the end of a session sends exactly one
 * POMODORO_FINISH (the countdown reached zero) or POMODORO_STOPPED (stopped early) broadcast.
 */
class PomodoroService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isRunning) { stopSelf(); return START_NOT_STICKY }
        notifyOngoing(this)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    companion object {
        const val ACTION_TICK = "com.nordavik.app.POMODORO_TICK"
        const val ACTION_FINISH = "com.nordavik.app.POMODORO_FINISH"
        const val ACTION_STOPPED = "com.nordavik.app.POMODORO_STOPPED"
        const val CHANNEL_ID = "pomodoro_focus"
        private const val NOTIFICATION_ID = 4201

        @Volatile var remainingSec = 0
        @Volatile var totalSec = 0
        @Volatile var focusName = ""
        @Volatile var isPaused = false
        @Volatile var isRunning = false
        @Volatile var todoId = 0
        @Volatile var breakMin = 0

        /** elapsedRealtime at which a running (not paused) session reaches zero. */
        private var endAt = 0L
        private val handler = Handler(Looper.getMainLooper())
        private var tick: Runnable? = null
        private var floatView: TextView? = null

        fun start(context: Context, workMin: Int, breakMin: Int, notes: String, todoId: Int = 0) {
            val app = context.applicationContext
            stopTicking()
            totalSec = workMin * 60
            remainingSec = totalSec
            focusName = notes
            this.breakMin = breakMin
            this.todoId = todoId
            isPaused = false
            isRunning = true
            endAt = SystemClock.elapsedRealtime() + totalSec * 1000L
            app.startService(Intent(app, PomodoroService::class.java))
            val r = object : Runnable {
                override fun run() {
                    if (!isRunning) return
                    remainingSec = computeRemainingNow()
                    if (remainingSec <= 0) {
                        end(app, ACTION_FINISH, totalSec / 60, true)
                        return
                    }
                    broadcastTick(app)
                    floatView?.text = "🍅 ${formatTime(remainingSec)}"
                    handler.postDelayed(this, 1000)
                }
            }
            tick = r
            broadcastTick(app)
            handler.postDelayed(r, 1000)
        }

        /** Seconds left now: frozen while paused, counted from the clock while running, 0 when ended. */
        fun computeRemainingNow(): Int {
            if (!isRunning) return 0
            if (isPaused) return remainingSec
            val ms = endAt - SystemClock.elapsedRealtime()
            return if (ms <= 0) 0 else ((ms + 999) / 1000).toInt()
        }

        fun pause(context: Context) {
            if (!isRunning || isPaused) return
            remainingSec = computeRemainingNow()
            isPaused = true
            broadcastTick(context.applicationContext)
            notifyOngoing(context.applicationContext)
        }

        fun resume(context: Context) {
            if (!isRunning || !isPaused) return
            endAt = SystemClock.elapsedRealtime() + remainingSec * 1000L
            isPaused = false
            broadcastTick(context.applicationContext)
            notifyOngoing(context.applicationContext)
        }

        /** Ends the session early; the whole minutes focused so far count as its length. */
        fun stop(context: Context) {
            if (!isRunning) return
            val rem = computeRemainingNow()
            val dur = (totalSec - rem) / 60
            end(context.applicationContext, if (rem <= 0) ACTION_FINISH else ACTION_STOPPED, dur, dur >= 1)
        }

        fun formatTime(sec: Int): String {
            val s = if (sec < 0) 0 else sec
            return "%02d:%02d".format(s / 60, s % 60)
        }

        /** Shows a small floating countdown over other apps, where the user allowed overlays. */
        fun showFloat(context: Context) {
            val app = context.applicationContext
            if (!isRunning || floatView != null || !Settings.canDrawOverlays(app)) return
            val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val v = TextView(app).apply {
                text = "🍅 ${formatTime(computeRemainingNow())}"
                textSize = 16f
                setPadding(24, 16, 24, 16)
                setBackgroundColor(0xCC3E2723.toInt())
                setTextColor(0xFFFFFFFF.toInt())
                setOnClickListener {
                    app.startActivity(Intent(app, PomodoroActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            val lp = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.TOP or Gravity.END; y = 200 }
            try { wm.addView(v, lp); floatView = v } catch (_: Exception) {}
        }

        fun hideFloat(context: Context) {
            val v = floatView ?: return
            floatView = null
            try { (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(v) } catch (_: Exception) {}
        }

        private fun stopTicking() {
            tick?.let { handler.removeCallbacks(it) }
            tick = null
        }

        private fun end(app: Context, action: String, durationMin: Int, completed: Boolean) {
            stopTicking()
            isRunning = false
            isPaused = false
            remainingSec = 0
            hideFloat(app)
            app.sendBroadcast(
                Intent(action).setPackage(app.packageName)
                    .putExtra("completed", completed)
                    .putExtra("duration_min", durationMin)
                    .putExtra("todo_id", todoId)
                    .putExtra("name", focusName)
            )
            app.stopService(Intent(app, PomodoroService::class.java))
        }

        private fun broadcastTick(app: Context) {
            app.sendBroadcast(
                Intent(ACTION_TICK).setPackage(app.packageName)
                    .putExtra("remaining_sec", remainingSec)
                    .putExtra("total_sec", totalSec)
                    .putExtra("name", focusName)
                    .putExtra("paused", isPaused)
            )
        }

        private fun notifyOngoing(app: Context) {
            if (!isRunning) return
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "番茄专注", NotificationManager.IMPORTANCE_LOW))
            val open = PendingIntent.getActivity(
                app, 0, Intent(app, PomodoroActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val n = NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(if (focusName.isNotBlank()) "🍅 $focusName" else "🍅 番茄专注")
                .setContentText(if (isPaused) "已暂停" else "专注中")
                .setOngoing(true)
                .setContentIntent(open)
                .build()
            try { nm.notify(NOTIFICATION_ID, n) } catch (_: SecurityException) {}
        }
    }
}
