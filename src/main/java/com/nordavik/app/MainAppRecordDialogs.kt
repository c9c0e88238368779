/*
 * Builds the MainApp dialogs for recording by voice, gallery image or camera, for reviewing
 * recognition results and pending imports, and for starting a pomodoro. Both image sources end in
 * calendarViewModel.imageRecord with local file paths. Gallery picks go through
 * handleImageRecordPick, and camera shots are written by the camera launcher. Dialog visibility is
 * driven by MutableState flags owned by the caller, and the dialogs close themselves by writing
 * false back to those flags. The state is re-read from calendarState on each recomposition, so
 * every dialog shows the view model's current lists and selectedDate.
 */
package com.nordavik.app

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.nordavik.app.data.model.PendingItem
import com.nordavik.app.pomodoro.PomodoroService
import com.nordavik.app.recognize.LocalSpeechRecognizer
import com.nordavik.app.ui.ai.MediaConfirmCard
import com.nordavik.app.ui.calendar.ClearPreviewIndex
import com.nordavik.app.ui.calendar.DeleteMediaTaskConfirm
import com.nordavik.app.ui.calendar.MediaTaskCardContent
import com.nordavik.app.ui.components.MediaRecordDialogs
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.app.viewmodel.IgnoreReprocessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.time.LocalDate

/**
 * The image picker of MainApp: picked images are copied into cacheDir/wc_images and recognized
 * for the selected day in the mode set by mainAppLaunchImageRecordPicker.
 */
@Composable
fun rememberImageRecordPicker(
    calendarViewModel: CalendarViewModel,
    imageRecordMode: MutableState<String>,
): ManagedActivityResultLauncher<String, List<Uri>> {
    val context = LocalContext.current
    // The mode is read from imageRecordMode when the result arrives, not when the launcher is
    // built, so a mode set just before launch is the one used.
    return rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        handleImageRecordPick(context, calendarViewModel, uris, imageRecordMode.value)
    }
}

/**
 * Copies each picked URI into its own file and passes the paths of the non-empty copies to
 * imageRecord, in pick order. When every copy fails, the list is empty and imageRecord is still
 * called.
 */
internal fun handleImageRecordPick(context: Context, calendarViewModel: CalendarViewModel, uris: List<Uri>, mode: String) {
    // Closing the picker without a choice gives an empty list: nothing to record.
    if (uris.isEmpty()) return
    val dir = File(context.cacheDir, "wc_images").apply { mkdirs() }
    val paths = uris.mapIndexedNotNull { i, uri ->
        try {
            // The index keeps names distinct when several files share one millisecond. It is the
            // pick position, so with three picks where the second fails, the paths end in _0 and
            // _2.
            val f = File(dir, "img_${System.currentTimeMillis()}_$i.jpg")
            // When openInputStream returns null nothing is written, so the file has length 0 and
            // the next line drops it.
            context.contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
            f.takeIf { it.length() > 0 }?.absolutePath
        } catch (_: Exception) { null }
    }
    calendarViewModel.imageRecord(paths, mode)
}

/**
 * The record, review and focus dialogs that MainApp hosts over every route: the record choice and
 * image-mode dialogs, the task queue, the recorder, the confirm card of a recognized record, the
 * pending review, the day reprocess and the pomodoro start.
 */
@Composable
fun MainAppRecordDialogs(
    calendarViewModel: CalendarViewModel,
    calendarState: State<CalendarUiState>,
    showMediaDialog: MutableState<Boolean>,
    showMediaRecorder: MutableState<Boolean>,
    localRecognizeError: MutableState<String>,
    permLauncher: ManagedActivityResultLauncher<String, Boolean>,
    imagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    imageRecordMode: MutableState<String>,
    showPendingDialog: MutableState<Boolean>,
    showReprocessDialog: MutableState<Boolean>,
    showPomodoroDialog: MutableState<Boolean>,
    pomodoroTodoId: MutableIntState,
) {
    val context = LocalContext.current
    val state = calendarState.value
    val showImageModeDialog = remember { mutableStateOf(false) }
    val showQueueDialog = remember { mutableStateOf(false) }
    // TakePicturePreview returns only a small Bitmap, or null when the user cancels, so nothing is
    // recorded on cancel.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp: Bitmap? ->
        if (bmp != null) {
            val f = File(File(context.cacheDir, "wc_images").apply { mkdirs() }, "cam_${System.currentTimeMillis()}.jpg")
            // The bitmap is saved as JPEG at quality 90 into the same wc_images folder the picker
            // uses. Camera shots always use the "auto" mode, whatever imageRecordMode holds.
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            calendarViewModel.imageRecord(listOf(f.absolutePath), "auto")
        }
    }

    // Any code other than "camera" opens the gallery through the function LaunchAutoImageRecord
    // returns, which is invoked at once. A null date from the queue entry falls back to the
    // selected day.
    MediaRecordDialogs(
        showMediaDialog = showMediaDialog.value,
        onShowMediaDialogChange = { showMediaDialog.value = it },
        showImageModeDialog = showImageModeDialog.value,
        onShowImageModeDialogChange = { showImageModeDialog.value = it },
        onVoiceRecord = StartRecordPermissionCheck(context, permLauncher, localRecognizeError, showMediaRecorder),
        onImageRecordSelect = { code ->
            if (code == "camera") cameraLauncher.launch(null) else LaunchAutoImageRecord(imagePicker, imageRecordMode)()
        },
        onLoadMediaTasks = { d -> LoadMediaTasksForDate(calendarViewModel)(d ?: state.selectedDate) },
        queueDate = state.selectedDate,
        showQueueEntry = true,
        onShowQueueDialogChange = { showQueueDialog.value = it },
    )
    // The queue and recorder are composed only while their flags are true, so their remembered
    // state starts fresh each time they open.
    if (showQueueDialog.value) MediaQueueDialog(calendarViewModel, state, showQueueDialog)
    if (showMediaRecorder.value) MediaRecorderSheet(calendarViewModel, showMediaRecorder, localRecognizeError)

    // The card stays up as long as pendingMediaConfirm is non-null. The empty onDismissRequest
    // means back presses and outside taps do not close it. The confirm lambda receives start
    // before section, and confirmMediaRecord takes them in the other order.
    state.pendingMediaConfirm?.let { pending ->
        Dialog(onDismissRequest = {}, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // usePlatformDefaultWidth = false lets this 0.94 width fraction take effect, and the
            // scroll keeps a long card reachable on small screens.
            Column(Modifier.fillMaxWidth(0.94f).verticalScroll(rememberScrollState())) {
                MediaConfirmCard(
                    confirm = pending,
                    onConfirm = { text, date, start, section -> calendarViewModel.confirmMediaRecord(text, date, section, start) },
                    onCancel = CancelMediaRecord(calendarViewModel),
                    onReparseText = ReparseMediaPreview(calendarViewModel),
                )
            }
        }
    }

    if (showPendingDialog.value) PendingItemsDialog(calendarViewModel, calendarState, showPendingDialog)

    if (showReprocessDialog.value) {
        // The dialog is closed before pluginReprocess is called with the selected day and
        // IgnoreReprocessResult.
        AlertDialog(
            onDismissRequest = { showReprocessDialog.value = false },
            title = { Text("♻️ 重新识别该天") },
            text = { Text("将重新识别 ${state.selectedDate} 的插件/邮件条目，完成后刷新该天。") },
            confirmButton = {
                Button(onClick = {
                    showReprocessDialog.value = false
                    calendarViewModel.pluginReprocess(state.selectedDate, IgnoreReprocessResult)
                }) { Text("确定重新识别") }
            },
            dismissButton = { TextButton(onClick = { showReprocessDialog.value = false }) { Text("取消") } },
        )
    }

    if (showPomodoroDialog.value) {
        val todoTitle = state.todos.firstOrNull { it.id == pomodoroTodoId.intValue }?.title ?: ""
        // These remembers live only while the dialog is composed, so each opening starts again at
        // 25 and 5 minutes.
        val work = remember { mutableStateOf("25") }
        val rest = remember { mutableStateOf("5") }
        val notes = remember(todoTitle) { mutableStateOf(todoTitle) }
        // Blank or non-numeric input gives null, while " 30 " trims to 30. Null, zero or below
        // flags the field and disables the start button.
        val workMin = work.value.trim().toIntOrNull()
        // Start reads the same workMin that set enabled, so the 25 fallback only satisfies the
        // type. A rest value that does not parse becomes 0.
        AlertDialog(
            onDismissRequest = { showPomodoroDialog.value = false },
            title = { Text("🍅 番茄专注") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(work.value, { work.value = it }, label = { Text("专注（分钟）") }, singleLine = true,
                        isError = workMin == null || workMin <= 0)
                    OutlinedTextField(rest.value, { rest.value = it }, label = { Text("休息（分钟）") }, singleLine = true)
                    OutlinedTextField(notes.value, { notes.value = it }, label = { Text("专注内容") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(enabled = workMin != null && workMin > 0, onClick = {
                    showPomodoroDialog.value = false
                    startPomodoroFocus(context, workMin ?: 25, rest.value.trim().toIntOrNull() ?: 0, notes.value.trim(), pomodoroTodoId.intValue)
                }) { Text("开始专注") }
            },
            dismissButton = { TextButton(onClick = { showPomodoroDialog.value = false }) { Text("取消") } },
        )
    }
}

/** Voice recorder: cloud recognition records to a file and uploads it; local recognition runs whisper on the device. */
@Composable
private fun MediaRecorderSheet(
    calendarViewModel: CalendarViewModel,
    showMediaRecorder: MutableState<Boolean>,
    localRecognizeError: MutableState<String>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The recorder, its file path, the recording flag and the seconds counter are handed to the
    // start and stop actions below.
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recordPath = remember { mutableStateOf<String?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val recordSeconds = remember { mutableStateOf(0) }
    val localBusy = remember { mutableStateOf(false) }
    // -1 means no download is being reported. The progress callback writes values here, and the
    // result handler sets -1 again.
    val modelDownloadProgress = remember { mutableStateOf(-1f) }
    // Keyed on the flag. When recording starts, the loop adds one each second. When it ends, the
    // effect is cancelled and restarted, and the loop exits at once.
    LaunchedEffect(isRecording.value) {
        while (isRecording.value) { delay(1000); recordSeconds.value++ }
    }
    // The final Unit gives this lambda type () -> Unit instead of returning the Job from launch.
    val startLocalRecognize = {
        localBusy.value = true
        localRecognizeError.value = ""
        scope.launch {
            // A non-null return from ensureReady is taken as an error message and becomes a
            // failure, so recognizeOnce runs only when ensureReady returns null.
            val result = withContext(Dispatchers.IO) {
                LocalSpeechRecognizer.ensureReady(context) { modelDownloadProgress.value = it }
                    ?.let { Result.failure<String>(IllegalStateException(it)) }
                    ?: LocalSpeechRecognizer.recognizeOnce(context)
            }
            // The busy flag and the progress are reset before the result is handled, whether it
            // succeeded or failed.
            localBusy.value = false
            modelDownloadProgress.value = -1f
            // Success closes the sheet and hands the text to the view model. Failure keeps the
            // sheet open and shows the message, or a fixed text when the exception has none.
            result.onSuccess {
                showMediaRecorder.value = false
                calendarViewModel.stopAiRecordingWithText(it, null)
            }.onFailure { localRecognizeError.value = it.message ?: "本地识别失败" }
        }
        Unit
    }
    // Outside taps and back presses are ignored while cloud recording or local recognition runs,
    // so the sheet cannot close while either is active.
    Dialog(onDismissRequest = { if (!isRecording.value && !localBusy.value) showMediaRecorder.value = false }) {
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🎙 语音记录", style = MaterialTheme.typography.titleMedium)
                // Recording is checked first and local work second. The idle choice of cloud or
                // local appears only when neither runs.
                when {
                    isRecording.value -> {
                        Text("● 录音中 ${PomodoroService.formatTime(recordSeconds.value)}", color = MaterialTheme.colorScheme.error)
                        Button(onClick = StopRecordingAction(calendarViewModel, recorder, isRecording, recordPath, showMediaRecorder)) {
                            Text("⏹ 停止并识别")
                        }
                    }
                    localBusy.value -> {
                        // Values from 0 to 0.999 show a percentage bar, for example 0.42 shows 42%
                        // and 0.999 shows 99%. -1 or a finished download shows the recognizing
                        // text instead.
                        val p = ModelDownloadProgress(modelDownloadProgress)()
                        if (p in 0f..0.999f) {
                            Text("正在下载本地语音模型 ${(p * 100).toInt()}%")
                            LinearProgressIndicator(progress = { p }, modifier = Modifier.fillMaxWidth())
                        } else Text("📴 本地识别中…说完后点击停止")
                        OutlinedButton(onClick = StopLocalRecognizer) { Text("⏹ 停止") }
                    }
                    else -> {
                        Button(onClick = StartRecordingAction(context, calendarViewModel, recorder, recordPath, isRecording, recordSeconds)) {
                            Text("☁️ 云端识别")
                        }
                        OutlinedButton(onClick = StartLocalRecognizeAction(startLocalRecognize)) { Text("📴 本地识别") }
                        // The last local error shows only in the idle state. startLocalRecognize
                        // clears it when a new attempt begins.
                        if (localRecognizeError.value.isNotBlank()) {
                            Text(localRecognizeError.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                        TextButton(onClick = { showMediaRecorder.value = false }) { Text("取消") }
                    }
                }
            }
        }
    }
}

/** The day's background recognition tasks: preview, delete, or open one in the confirm card. */
@Composable
private fun MediaQueueDialog(calendarViewModel: CalendarViewModel, state: CalendarUiState, showQueueDialog: MutableState<Boolean>) {
    // -1 means no image preview is open. getOrNull below returns null for it, and also for any
    // index past the end after the list reloads.
    val queuePreviewIndex = remember { mutableStateOf(-1) }
    // Holds the task picked for deletion. Only the first component, the task id, is read here.
    val showDeleteConfirm = remember { mutableStateOf<Triple<String, String, String>?>(null) }
    // The loading text shows only when no tasks are held yet. While tasks are reloading, the old
    // list stays visible.
    AlertDialog(
        onDismissRequest = { showQueueDialog.value = false },
        title = { Text("队列管理 · ${state.selectedDate}") },
        text = {
            if (state.mediaTasksLoading && state.mediaTasks.isEmpty()) Text("加载中…")
            else if (state.mediaTasks.isEmpty()) Text("暂无识别任务")
            else LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tasks without an id are keyed by position, so the keys stay unique.
                itemsIndexed(state.mediaTasks, key = { i, t -> t.id ?: "q$i" }) { idx, task ->
                    Card {
                        MediaTaskCardContent(task, idx, queuePreviewIndex, showDeleteConfirm)
                        // The queue closes before confirmMediaTask runs. A task without an id is
                        // sent as an empty string.
                        TextButton(onClick = {
                            showQueueDialog.value = false
                            calendarViewModel.confirmMediaTask(task.id ?: "", state.selectedDate)
                        }, modifier = Modifier.padding(start = 12.dp)) { Text("确认录入") }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { showQueueDialog.value = false }) { Text("关闭") } },
    )
    showDeleteConfirm.value?.let { (taskId, _, _) ->
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = null },
            title = { Text("删除识别任务？") },
            confirmButton = {
                TextButton(onClick = DeleteMediaTaskConfirm(DeleteMediaTask(calendarViewModel), taskId, state.selectedDate, showDeleteConfirm)) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = null }) { Text("取消") } },
        )
    }
    // Preview paths prefer images, then mediaPaths, then the single mediaPath. For example, empty
    // images with mediaPaths [a, b] show a and b.
    state.mediaTasks.getOrNull(queuePreviewIndex.value)?.let { task ->
        val paths = task.images?.takeIf { it.isNotEmpty() } ?: task.mediaPaths?.takeIf { it.isNotEmpty() } ?: listOf(task.mediaPath)
        AlertDialog(
            onDismissRequest = ClearPreviewIndex(queuePreviewIndex),
            text = {
                LazyColumn(Modifier.heightIn(max = 480.dp)) {
                    itemsIndexed(paths) { _, p -> AsyncImage(model = p, contentDescription = null, modifier = Modifier.fillMaxWidth()) }
                }
            },
            confirmButton = { TextButton(onClick = ClearPreviewIndex(queuePreviewIndex)) { Text("关闭") } },
        )
    }
}

/** Items the plugin or e-mail import captured for the day: the ticked ones are saved, the rest discarded. */
@Composable
private fun PendingItemsDialog(calendarViewModel: CalendarViewModel, calendarState: State<CalendarUiState>, showPendingDialog: MutableState<Boolean>) {
    val state = calendarState.value
    // Pending items reload when the dialog opens and each time the selected day changes while it
    // is open.
    LaunchedEffect(state.selectedDate) { calendarViewModel.loadPendingItems(state.selectedDate) }
    // A missing entry counts as ticked, so every item starts ticked. Items without an id share the
    // empty-string entry in both maps.
    val ticked = remember { mutableStateMapOf<String, Boolean>() }
    val sections = remember { mutableStateMapOf<String, String>() }
    // Without a chip choice, type "personal" maps to personal and any other type to company.
    fun sectionOf(item: PendingItem) = sections[item.id ?: ""] ?: if (item.type == "personal") "personal" else "company"
    // Confirm passes every item with its ticked flag and section, unticked ones included, and is
    // enabled only while at least one item is ticked. The discard button sends the ids of all
    // items that have one, while a dismiss only closes the dialog.
    AlertDialog(
        onDismissRequest = { showPendingDialog.value = false },
        title = { Text("📥 待确认（${state.pendingItems.size}）") },
        text = {
            if (state.pendingItems.isEmpty()) Text(if (state.isPendingLoading) "加载中…" else "没有待确认的条目")
            else LazyColumn(Modifier.heightIn(max = 420.dp)) {
                itemsIndexed(state.pendingItems, key = { i, it -> it.id ?: "p$i" }) { _, item ->
                    val id = item.id ?: ""
                    Column(Modifier.padding(vertical = 4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = ticked[id] ?: true, onCheckedChange = { ticked[id] = it })
                            // Blank start times are dropped along with the nulls. "09:00" and
                            // "standup" show as "09:00 standup", and an empty start shows just
                            // "standup".
                            Text(listOfNotNull(item.startTime?.ifBlank { null }, item.summary).joinToString(" "), modifier = Modifier.weight(1f))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(start = 48.dp)) {
                            FilterChip(selected = sectionOf(item) == "company", onClick = { sections[id] = "company" }, label = { Text("公司") })
                            FilterChip(selected = sectionOf(item) == "personal", onClick = { sections[id] = "personal" }, label = { Text("个人") })
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(enabled = state.pendingItems.any { ticked[it.id ?: ""] ?: true }, onClick = {
                ConfirmPendingHandler(calendarViewModel, calendarState)(state.pendingItems.map { Triple(it, ticked[it.id ?: ""] ?: true, sectionOf(it)) })
                showPendingDialog.value = false
            }) { Text("✅ 确认保存勾选项") }
        },
        dismissButton = {
            TextButton(onClick = {
                DiscardPendingHandler(calendarViewModel, calendarState)(state.pendingItems.mapNotNull { it.id })
                showPendingDialog.value = false
            }) { Text("全部丢弃") }
        },
    )
}
