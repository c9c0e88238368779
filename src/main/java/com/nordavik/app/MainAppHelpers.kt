/*
 * Helpers for the main screen: starting a Pomodoro focus session, recording voice notes, launching
 * an image picker, formatting queue timestamps and tracking keyboard visibility. Voice recording
 * runs as a pair: startRecording fills the recorder, path and active-flag states, and
 * stopRecording must later read and clear the same holders. Only then is the finished file passed
 * to CalendarViewModel.voiceRecord.
 */
package com.nordavik.app

import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.view.ViewTreeObserver
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowInsetsCompat
import com.nordavik.app.pomodoro.PomodoroActivity
import com.nordavik.app.pomodoro.PomodoroService
import com.nordavik.app.viewmodel.CalendarViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The service is started before the activity opens; NEW_TASK lets a non-Activity context launch
 * it.
 */
fun startPomodoroFocus(context: Context, workMinutes: Int, breakMinutes: Int, notes: String, todoId: Int = 0) {
    PomodoroService.start(context, workMinutes, breakMinutes, notes, todoId)
    context.startActivity(Intent(context, PomodoroActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** A recorder started on a new m4a file under cacheDir/wc_voice, and that file's path. */
internal fun startVoiceRecorder(context: Context): Pair<MediaRecorder, String> {
        val dir = File(context.cacheDir, "wc_voice"); dir.mkdirs()
        val f = File(dir, "voice_${System.currentTimeMillis()}.m4a")
        // API 31 and up use the context-taking constructor; older versions fall back to the
        // deprecated no-argument one.
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        // MediaRecorder needs the source, then format, then encoder, and prepare before start;
        // reordering these calls makes it throw.
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setAudioEncodingBitRate(128000)
        r.setAudioSamplingRate(44100)
        // If prepare or start fails, the recorder is released and the exception rethrown, so the
        // caller never receives a half-started recorder.
        r.setOutputFile(f.absolutePath); try { r.prepare(); r.start() } catch (e: Exception) { r.release(); throw e }
        return r to f.absolutePath
}

fun startRecording(context: Context, model: CalendarViewModel,
                    rec: MutableState<MediaRecorder?>, path: MutableState<String?>,
                    vActive: MutableState<Boolean>, elapsed: MutableState<Int>) {
    // A failure only shows a toast; the state holders stay as they were.
    try {
        val (r, p) = startVoiceRecorder(context)
        rec.value = r; path.value = p; vActive.value = true; elapsed.value = 0
    } catch (e: Exception) { model.showToast("❌ 录音启动失败: ${e.message}") }
}

fun stopRecording(model: CalendarViewModel,
                   rec: MutableState<MediaRecorder?>, vActive: MutableState<Boolean>,
                   path: MutableState<String?>, chatOpen: MutableState<Boolean>) {
    try {
        // stop() can throw, for example when nothing was recorded, so it is caught separately and
        // release() still runs.
        rec.value?.apply { try { stop() } catch (_: Exception) {}; release() }
    } catch (_: Exception) {}
    // State is cleared even if stopping failed.
    rec.value = null; vActive.value = false
    val p = path.value; chatOpen.value = false
    // The file is passed on only if it exists and has data; the chat panel closes either way.
    if (p != null && File(p).exists() && File(p).length() > 0) model.voiceRecord(p)
    else model.showToast("⚠️ 录音为空，请重试")
    // The path is cleared only after it has been read above.
    path.value = null
}

fun mainAppLaunchImageRecordPicker(pickerLauncher: ManagedActivityResultLauncher<String, List<Uri>>,
                             pendingImagePath: MutableState<String>, value: String) {
    // Set before launching so the target is already stored when the picked images return.
    pendingImagePath.value = value
    pickerLauncher.launch("image/*")
}

internal fun formatQueueTime(ts: Long): String {
    // Zero or negative timestamps yield "未知", as does any formatting error.
    if (ts <= 0) return "未知"
    // ts is in seconds. For example, 2 becomes 2000 ms.
    return try { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(ts * 1000)) }
    catch (_: Exception) { "未知" }
}

// 检测键盘可见性：监听全局布局变化，读取根视图的 IME insets
@Composable
private fun rememberImeVisible(): Boolean {
    val view = LocalView.current
    // Read on every composition, but remember keeps only the first result.
    val initial = try {
        WindowInsetsCompat.toWindowInsetsCompat(view.rootWindowInsets)
            .isVisible(WindowInsetsCompat.Type.ime())
    } catch (_: Exception) { false }
    val imeVisible = remember { mutableStateOf(initial) }

    // Keyed on the view, so the listener is removed and re-added if the view changes.
    DisposableEffect(view) {
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = try {
                WindowInsetsCompat.toWindowInsetsCompat(view.rootWindowInsets)
                    .isVisible(WindowInsetsCompat.Type.ime())
            } catch (_: Exception) { false }
            // Writes only on change, so unchanged layouts trigger no state update.
            if (imeVisible.value != visible) imeVisible.value = visible
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }
    return imeVisible.value
}
