/*
 * Shows a full-screen focus countdown for a running PomodoroService and keeps it in step with that
 * service. State arrives two ways: broadcasts caught by the receiver, and a once-per-second
 * coroutine that reads the service's shared values directly. Both paths write the same plain
 * fields and then bump tickVersion so Compose redraws. Once the finished flag is set, by either
 * path or by the stop button, the poller no longer overwrites the countdown. onResume and onStop
 * pass the display back and forth between this screen and the service's floating view.
 */
package com.nordavik.app.pomodoro

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PomodoroActivity : ComponentActivity() {

    /**
     * Seeded from the service's shared values when the activity is constructed, so the first frame
     * shows the current countdown before any tick or poll arrives.
     */
    private var remainingSec = PomodoroService.remainingSec
    private var totalSec = PomodoroService.totalSec
    private var name = PomodoroService.focusName
    private var paused = PomodoroService.isPaused
    /**
     * The only Compose state among the countdown fields; the others are plain vars, so the screen
     * redraws from them only when this counter changes, which is why every writer increments it
     * after assigning.
     */
    private var tickVersion by mutableIntStateOf(0)
    private var finished = false
    private var finishInfo = ""
    private var finishDuration = 0
    private var finishTodoId = 0
    private var finishName = ""
    /**
     * Compose state, so setting it in onClose recomposes the screen with isClosed before finish()
     * takes effect.
     */
    private var closed by mutableStateOf(false)

    private var uiStartElapsed = 0L

    /**
     * Registered in onCreate and removed in onDestroy, so it updates the screen only while the
     * activity exists.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: android.content.Intent) {
            when (intent.action) {
                "com.nordavik.app.POMODORO_TICK" -> {
                    // Missing extras fall back to 0, an empty name and not paused.
                    remainingSec = intent.getIntExtra("remaining_sec", 0)
                    totalSec = intent.getIntExtra("total_sec", 0)
                    name = intent.getStringExtra("name") ?: ""
                    paused = intent.getBooleanExtra("paused", false)
                    tickVersion++
                }
                "com.nordavik.app.POMODORO_FINISH", "com.nordavik.app.POMODORO_STOPPED" -> {
                    // Finish and stop broadcasts are handled alike; only the completed extra
                    // chooses between the minutes message and the plain ended message.
                    val completed = intent.getBooleanExtra("completed", false)
                    val dur = intent.getIntExtra("duration_min", 0)
                    val tid = intent.getIntExtra("todo_id", 0)
                    finishInfo = if (completed)
                        "\uD83C\uDF45 专注完成 ${dur} 分钟！"
                    else "专注已结束"
                    finished = true
                    finishTodoId = tid
                    finishName = intent.getStringExtra("name") ?: ""
                    finishDuration = dur
                    remainingSec = 0
                    tickVersion++
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 屏幕常亮 + 紧凑布局（干净覆盖，勿保留系统栏留白）
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        // Content is drawn edge to edge and the system bars are hidden; a swipe brings them back
        // only briefly.
        val ic = androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
        ic.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
        ic.systemBarsBehavior = androidx.core.view.WindowInsetsControllerCompat
            .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        // 若服务已停止，直接显示已完成状态
        if (!PomodoroService.isRunning) {
            // Opening after the service has ended starts in the finished state, with the tomato
            // message only if the service still reports a nonzero total.
            finished = true
            if (finishInfo.isEmpty()) {
                finishInfo = if (PomodoroService.totalSec > 0) {
                    "\uD83C\uDF45 专注已结束"
                } else {
                    "专注已结束"
                }
            }
            remainingSec = 0
        }

        val nm = getSystemService(NOTIFICATION_SERVICE)
            as android.app.NotificationManager
        // Creating a channel whose id already exists leaves the existing one in place, so
        // repeating this on every create adds no duplicate.
        val ch = android.app.NotificationChannel(
            "pomodoro_focus", "番茄专注",
            android.app.NotificationManager.IMPORTANCE_LOW
        )
        ch.description = "番茄钟专注倒计时"
        nm.createNotificationChannel(ch)

        setContent {
            // The stop callback computes elapsed whole minutes before stopping the service, e.g.
            // total 1500 s with 1000 s left gives 500 / 60 = 8, while under a minute gives the
            // plain message. It then sets the finished fields itself, so the screen changes
            // without waiting for the stopped broadcast.
            PomodoroScreen(
                remainingSec = remainingSec,
                totalSec = totalSec,
                focusName = name,
                isPaused = paused,
                tickVersion = tickVersion,
                isFinished = finished,
                finishInfo = finishInfo,
                isClosed = closed,
                onPause = {
                    PomodoroService.pause(this@PomodoroActivity)
                },
                onResume = {
                    PomodoroService.resume(this@PomodoroActivity)
                },
                onStop = {
                    val remainingNow = PomodoroService.computeRemainingNow()
                    val dur = if (PomodoroService.totalSec > 0)
                        (PomodoroService.totalSec - remainingNow) / 60 else 0
                    PomodoroService.stop(this@PomodoroActivity)
                    // 本地立刻更新UI，不依赖广播
                    finished = true
                    remainingSec = 0
                    finishDuration = dur
                    finishTodoId = PomodoroService.todoId
                    finishName = PomodoroService.focusName
                    finishInfo = if (dur >= 1)
                        "\uD83C\uDF45 专注完成 ${dur} 分钟！" else "专注已结束"
                    tickVersion++
                },
                onBack = { finish() },
                onClose = {
                    closed = true
                    finish()
                }
            )
        }

        val filter = android.content.IntentFilter().apply {
            addAction("com.nordavik.app.POMODORO_TICK")
            addAction("com.nordavik.app.POMODORO_FINISH")
            addAction("com.nordavik.app.POMODORO_STOPPED")
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        androidx.core.content.ContextCompat.registerReceiver(
            this, receiver, filter,
            androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // 初始化 UI 基准时间
        uiStartElapsed = android.os.SystemClock.elapsedRealtime()

        // 前台每秒刷新倒计时 + 检测完成
        lifecycleScope.launch {
            // Ends when lifecycleScope is cancelled at destroy; each pass waits 1000 ms.
            while (isActive) {
                if (PomodoroService.isRunning) {
                    val computed = PomodoroService.computeRemainingNow()
                    // Writes and bumps tickVersion only when the seconds differ and the screen is
                    // not already finished.
                    if (!finished && computed != remainingSec) {
                        remainingSec = computed
                        totalSec = PomodoroService.totalSec
                        name = PomodoroService.focusName
                        paused = PomodoroService.isPaused
                        tickVersion++
                    }
                    if (!finished && computed <= 0) {
                        // Reaching zero counts as a full session, so the minutes come from the
                        // total alone: 1500 s gives 25. The activity then stops the service
                        // itself.
                        val dur = PomodoroService.totalSec / 60
                        finishInfo = "\uD83C\uDF45 专注完成 ${dur} 分钟！"
                        finished = true
                        finishDuration = dur
                        finishTodoId = PomodoroService.todoId
                        finishName = PomodoroService.focusName
                        remainingSec = 0
                        tickVersion++
                        PomodoroService.stop(this@PomodoroActivity)
                    }
                } else if (!finished) {
                    // The service ended without this loop seeing zero; the ended state is shown
                    // once, keeping any message the receiver already set.
                    finished = true
                    remainingSec = 0
                    if (finishInfo.isEmpty())
                        finishInfo = "专注已结束"
                    tickVersion++
                }
                delay(1000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // While a session runs, the floating view is hidden because this screen is visible again;
        // onStop shows it when the screen leaves the foreground.
        if (PomodoroService.isRunning) {
            PomodoroService.hideFloat(this)
        }
        if (!PomodoroService.isRunning) {
            finished = true
            remainingSec = 0
            if (finishInfo.isEmpty()) finishInfo = "专注已结束"
        }
        // 立即同步服务状态到UI
        remainingSec = PomodoroService.remainingSec
        // Copied unconditionally, so the screen matches the service as soon as it returns.
        totalSec = PomodoroService.totalSec
        name = PomodoroService.focusName
        paused = PomodoroService.isPaused
        tickVersion++
    }

    override fun onStop() {
        super.onStop()
        // App退到后台 → 显示悬浮球
        if (PomodoroService.isRunning) {
            PomodoroService.showFloat(this)
        }
    }

    override fun onDestroy() {
        // Any exception from unregistering is ignored, so super.onDestroy always runs.
        try { unregisterReceiver(receiver) } catch (_: Exception) {}
        super.onDestroy()
    }
}
