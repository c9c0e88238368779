package com.nordavik.app.ui.ai

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.nordavik.app.data.model.AIHistoryMsg
import com.nordavik.app.viewmodel.CalendarViewModel
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends [text] (trimmed) as a chat message: it is shown and stored at once, and the AI's answer follows.
 * Blank text, or a send while an answer is awaited, does nothing.
 */
internal fun aiChatScreenSend(
    messages: SnapshotStateList<ChatMsg>,
    scope: CoroutineScope,
    viewModel: CalendarViewModel,
    defaultDate: LocalDate,
    sending: MutableState<Boolean>,
    input: MutableState<String>,
    memoryCount: MutableState<Int>,
    text: String,
) {
    val q = text.trim()
    if (q.isEmpty() || sending.value) return
    // The last turns go along so the AI can follow the conversation.
    val history = messages.filter { !it.isWelcome && !it.isMediaCard && !it.isAction }.takeLast(10)
        .map { AIHistoryMsg(if (it.role == "user") "user" else "assistant", it.text) }
    messages.add(ChatMsg("user", q))
    input.value = ""
    sending.value = true
    scope.launch { viewModel.saveAiChatMessage("user", q) }
    viewModel.sendAIChat(q, defaultDate, history) { reply, ok, count ->
        sending.value = false
        // A failure is shown but neither kept in the history nor sent back as context.
        messages.add(ChatMsg("ai", reply, isAction = !ok))
        if (ok) {
            memoryCount.value = count
            scope.launch { saveAiReply(viewModel, reply) }
        }
    }
}

/** Starts recording to a new file in the cache; the states change only once the recorder runs. */
internal fun aiChatScreenStartRecording(
    context: Context,
    onToast: (String) -> Unit,
    recorder: MutableState<MediaRecorder?>,
    recordPath: MutableState<String>,
    isRecording: MutableState<Boolean>,
    recordSeconds: MutableState<Int>,
) {
    if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        onToast("需要麦克风权限才能语音输入")
        return
    }
    try {
        val (r, path) = com.nordavik.app.startVoiceRecorder(context)
        recorder.value = r; recordPath.value = path; isRecording.value = true; recordSeconds.value = 0
    } catch (e: Exception) {
        onToast("❌ 录音启动失败: ${e.message}")
    }
}
