package com.nordavik.app.pomodoro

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
