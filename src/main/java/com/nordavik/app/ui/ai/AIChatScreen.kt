package com.nordavik.app.ui.ai

import android.Manifest
import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.AIHistoryMsg
import com.nordavik.app.data.model.DayDigestResponse
import com.nordavik.app.ui.components.MarkdownParser
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.app.viewmodel.PendingMediaConfirm
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val WELCOME = "你好，我是你的工作助手。可以问我某天做了什么、让我记录工作，或者说「记住…」让我记下你的习惯。"
private val QUICK_QUESTIONS = listOf("今天做了什么？", "给我明日建议")
private val SUGGESTIONS = listOf("本周做了哪些工作？", "昨天做了什么？", "记录 下午整理周报", "记住 我每周一上午开例会")

/**
 * The AI tab: the day digest, the chat (history kept on this device and on the server), suggestion chips,
 * the confirm card of a recognized voice record, and a text or voice input bar.
 */
@Composable
fun AIChatScreen(
    calendarViewModel: CalendarViewModel,
    currentDate: LocalDate,
    onDateSelected: (LocalDate) -> Unit = IgnoreDateSelected,
    onShowToast: (String) -> Unit = IgnoreToast,
    dayDigest: DayDigestResponse?,
    digestLoading: Boolean,
    onRefreshDigest: () -> Unit,
    pendingMediaConfirm: PendingMediaConfirm?,
    onConfirmMedia: ((String, String, String, String) -> Unit)?,
    onCancelMedia: (() -> Unit)?,
    onReparseMedia: ((String) -> Unit)?,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val messages = remember { mutableStateListOf(ChatMsg("ai", WELCOME, isWelcome = true)) }
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    val memoryCount = remember { mutableIntStateOf(0) }
    val inputMode = remember(calculation = InputModeInit)
    val listState = rememberLazyListState()

    // Voice input
    val isRecording = remember { mutableStateOf(false) }
    val recordSeconds = remember { mutableIntStateOf(0) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recordPath = remember { mutableStateOf("") }
    val preparingVoice = remember { mutableStateOf(false) }
    val pulse = rememberInfiniteTransition(label = "voicePulse").animateFloat(
        initialValue = 0f, targetValue = 0.8f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "voicePulseValue",
    )
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) inputMode.value = "voice" else onShowToast("需要麦克风权限才能语音输入")
    }

    // History (local and server) goes after the welcome message; memory count for the header.
    LaunchedEffect(Unit) {
        val history = calendarViewModel.loadAiChatHistory()
        messages.addAll(1, history.map { ChatMsg(if (it.role == "user") "user" else "ai", it.content) })
        calendarViewModel.loadAiMemory { memoryCount.value = it?.size ?: memoryCount.value }
    }
    LaunchedEffect(messages.size, pendingMediaConfirm) {
        val count = messages.size + (if (pendingMediaConfirm != null) 1 else 0)
        if (count > 0) listState.animateScrollToItem(count - 1)
    }
    LaunchedEffect(isRecording.value) {
        while (isRecording.value) {
            delay(1000)
            recordSeconds.value++
        }
    }
    // The upload ends with the confirm card or with an error message.
    LaunchedEffect(Unit) {
        calendarViewModel.uiState.collect { s ->
            if (s.pendingMediaConfirm != null || s.toastMessage?.startsWith("❌") == true) preparingVoice.value = false
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🤖 AI 助手", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            Text("🧠 记忆 ${memoryCount.value} 条", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        DigestCard(currentDate, dayDigest, digestLoading, onRefreshDigest, onDateSelected)

        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            itemsIndexed(messages) { _, msg ->
                ChatBubble(msg)
                if (msg.isWelcome) {
                    val quickSend = remember { AIChatSendLambda(messages, scope, calendarViewModel, currentDate, sending, input, memoryCount) }
                    Row(modifier = Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        QUICK_QUESTIONS.forEach { q ->
                            TextButton(onClick = QuickSendClick(quickSend, q)) { Text(q, fontSize = 12.sp) }
                        }
                    }
                }
            }
            if (sending.value) {
                item { Text("AI 思考中…", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            if (pendingMediaConfirm != null) {
                item { AIChatMediaConfirmItem(pendingMediaConfirm, onConfirmMedia, onCancelMedia, onReparseMedia)(this) }
            }
        }

        val suggestion = SuggestionItem(SUGGESTIONS, messages, scope, calendarViewModel, currentDate, sending, input, memoryCount)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(SUGGESTIONS.size) { i -> suggestion(this, i) }
        }

        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp)) {
            IconButton(onClick = ToggleInputOrRecordAction(permLauncher, inputMode)) { InputModeIconContent(inputMode) }
            if (inputMode.value == "text") {
                OutlinedTextField(
                    value = input.value,
                    onValueChange = SetInputAction(input),
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("问问 AI…") },
                    maxLines = 4,
                )
                IconButton(
                    onClick = AIChatSendClick(input, messages, scope, calendarViewModel, currentDate, sending, memoryCount),
                    enabled = input.value.isNotBlank() && !sending.value,
                ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送") }
            } else {
                Box(modifier = Modifier.weight(1f)) {
                    VoiceInputBarContent(isRecording, pulse, recordSeconds, calendarViewModel, onShowToast, preparingVoice, recorder, recordPath, context)
                }
            }
        }
    }
}

@Composable
private fun DigestCard(
    date: LocalDate,
    digest: DayDigestResponse?,
    loading: Boolean,
    onRefresh: () -> Unit,
    onDateSelected: (LocalDate) -> Unit,
) {
    val expanded = remember(calculation = DigestExpandedInit)
    val arrowRotation = animateFloatAsState(if (expanded.value) 180f else 0f, label = "digestArrow")
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().pointerInput(Unit) { detectDigestTaps(expanded) }.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("📋 今日小结 · ${date.monthValue}月${date.dayOfMonth}日", fontSize = 14.sp, modifier = Modifier.weight(1f))
            DigestToggleLabel(expanded)
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, modifier = Modifier.graphicsLayer(DigestArrowRotation(arrowRotation)))
        }
        if (expanded.value) {
            Column(modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 8.dp)) {
                when {
                    loading -> Text("AI 正在生成小结…", fontSize = 13.sp)
                    digest == null -> Text("暂无小结", fontSize = 13.sp)
                    else -> {
                        MarkdownParser.MarkdownText(text = digest.summary.orEmpty())
                        if (!digest.tomorrow.isNullOrBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text("🔮 明日建议", fontSize = 13.sp, color = MaterialTheme.colorScheme.primary)
                            MarkdownParser.MarkdownText(text = digest.tomorrow)
                        }
                    }
                }
                Row {
                    TextButton(onClick = onRefresh, enabled = !loading) { Text("🔄 重新生成") }
                    TextButton(onClick = { onDateSelected(date) }) { Text("📅 查看当天") }
                }
            }
        }
    }
}

@Composable
private fun ChatBubble(msg: ChatMsg) {
    val isUser = msg.role == "user"
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start) {
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = if (isUser) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.widthIn(max = 300.dp),
        ) {
            if (isUser) AIChatMessageText(msg)() else AIChatMessageMarkdown(msg)()
        }
    }
}

/** Stops the recorder and hands a non-empty recording to the view model for recognition (the confirm card). */
internal fun aiChatScreenStopRecording(
    viewModel: CalendarViewModel,
    onToast: (String) -> Unit,
    preparingVoice: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordPath: MutableState<String>,
) {
    try {
        recorder.value?.apply { try { stop() } catch (_: Exception) {}; release() }
    } catch (_: Exception) {}
    recorder.value = null; isRecording.value = false
    val p = recordPath.value
    recordPath.value = ""
    if (p.isNotEmpty() && File(p).length() > 0) {
        preparingVoice.value = true
        viewModel.voiceRecord(p)
    } else {
        onToast("⚠️ 录音为空，请重试")
    }
}
