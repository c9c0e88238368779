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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.nordavik.app.viewmodel.CalendarViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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

    private val calendarViewModel by lazy { ViewModelProvider(this)[CalendarViewModel::class.java] }

    /**
     * Registered in onCreate and removed in onDestroy, so it updates the screen only while the
     * activity exists.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: android.content.Intent) {
            when (intent.action) {
                PomodoroService.ACTION_TICK -> {
                    // Missing extras fall back to 0, an empty name and not paused.
                    remainingSec = intent.getIntExtra("remaining_sec", 0)
                    totalSec = intent.getIntExtra("total_sec", 0)
                    name = intent.getStringExtra("name") ?: ""
                    paused = intent.getBooleanExtra("paused", false)
                    tickVersion++
                }
                PomodoroService.ACTION_FINISH, PomodoroService.ACTION_STOPPED -> {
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
                    // The service sends one of these per session: a completed one is logged
                    // against its todo.
                    if (completed) calendarViewModel.addPomodoro(tid, dur, finishName)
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
            PomodoroService.CHANNEL_ID, "番茄专注",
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
                nameStr = name,
                paused = paused,
                tickVersion = tickVersion,
                finished = finished,
                finishInfo = finishInfo,
                closed = closed,
                onPause = {
                    PomodoroService.pause(this@PomodoroActivity)
                },
                onResume = {
                    PomodoroService.resume(this@PomodoroActivity)
                },
                onEnd = {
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
                onMinimize = { finish() },
                onClose = {
                    closed = true
                    finish()
                }
            )
        }

        val filter = android.content.IntentFilter().apply {
            addAction(PomodoroService.ACTION_TICK)
            addAction(PomodoroService.ACTION_FINISH)
            addAction(PomodoroService.ACTION_STOPPED)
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

/**
 * Stateless screen: every value it shows and every action it takes comes in through the
 * parameters, so the caller owns the timer state.
 */
@Composable
private fun PomodoroScreen(
    remainingSec: Int, totalSec: Int, nameStr: String, paused: Boolean, tickVersion: Int,
    finished: Boolean, finishInfo: String, closed: Boolean,
    onPause: () -> Unit, onResume: () -> Unit, onEnd: () -> Unit, onMinimize: () -> Unit, onClose: () -> Unit
) {
    // Fraction of the session still remaining; a full bar when no total is known
    val progress = if (totalSec > 0) remainingSec.toFloat() / totalSec else 1f
    Box(
        modifier = Modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(Color(0xFF2B1A12), Color(0xFF3E2723), Color(0xFF4E342E)))
        ),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(24.dp)) {
            // A blank or whitespace-only name falls back to the fixed default title.
            Text(
                if (nameStr.isNotBlank()) "🍅 $nameStr" else "🍅 番茄专注",
                color = Color(0xFFFFCCBC), fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // Once finished, the countdown and progress bar give way to finishInfo.
            if (!finished) {
                Text(
                    PomodoroService.formatTime(remainingSec),
                    color = Color.White, fontWeight = FontWeight.Bold,
                    fontSize = 78.sp, textAlign = TextAlign.Center
                )
                // Bar fills by remaining time, e.g. 300 of 1500 seconds left gives 0.2, so it
                // shrinks as the session runs.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth(0.7f).height(8.dp),
                    color = Color(0xFFFF7043), trackColor = Color(0x44FFFFFF)
                )
            } else {
                Text(
                    finishInfo, color = Color(0xFFFFCCBC),
                    fontWeight = FontWeight.Bold, fontSize = 40.sp, textAlign = TextAlign.Center
                )
            }
            // Finished takes precedence over paused, so a session paused when it ended still reads
            // as ended.
            Text(
                if (paused && !finished) "已暂停" else if (finished) "本次专注已结束" else "专注中 · 点击「最小化」可回到桌面悬浮球",
                color = Color(0xAAFFFFFF), style = MaterialTheme.typography.bodyMedium
            )
            // After finishing only Close is offered, so pause, minimize and end cannot fire on an
            // ended session.
            if (finished) {
                Button(onClick = onClose, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF7043))) {
                    Text("关闭")
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                    // One button toggles; the paused flag at click time picks the callback, and
                    // the label matches it.
                    Button(
                        onClick = { if (paused) onResume() else onPause() },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF7043))
                    ) { Text(if (paused) "▶ 继续" else "⏸ 暂停") }
                    OutlinedButton(onClick = onMinimize,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFFFCCBC))) { Text("最小化") }
                    OutlinedButton(onClick = onEnd,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFFF8A80))) { Text("结束") }
                }
            }
        }
    }
}
