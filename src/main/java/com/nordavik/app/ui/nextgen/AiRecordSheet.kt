/*
 * Runs the AI record dialog and the local helpers behind it. The dialog reads and writes one
 * AiRecordState holder: the mode row sets the input mode, paste mode sends non-blank text to
 * startStructuring, and voice mode shows a start or stop action depending on voiceRecording. Both
 * voice actions share one remembered MediaRecorder reference. startRealRecording fills that
 * reference and records the output path in the state. stopRealRecording reads the path back,
 * releases the recorder and passes on a non-empty file. structureLocally builds a card straight
 * from raw text, with no parser involved.
 */
package com.nordavik.app.ui.nextgen

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem
import java.io.File

/**
 * The record ball's sheet: pick a mode (voice, image, paste), hand the raw text to structuring,
 * then confirm the structured card.
 */
@Composable
fun AiRecordSheet(
    state: AiRecordState,
    isDark: Boolean,
    startStructuring: (String) -> Unit,
    onVoiceRecord: (String, (String) -> Unit) -> Unit,
    onRequestMicPermission: () -> Unit,
    onPickImage: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (WorkCardItem) -> Unit,
) {
    // The context is passed to the voice actions, which need it to create the recorder and to
    // reach the cache directory.
    val context = LocalContext.current
    // This is held in remember so the stop action, built on a later recomposition, still gets the
    // MediaRecorder instance that the start action produced.
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("AI 记录") },
        text = {
            Column {
                // Each mode label is also a test tag target, named record_mode_ plus the enum
                // name.
                Row {
                    AiInputMode.entries.forEach { m ->
                        Text(
                            m.emoji + m.label,
                            Modifier.clickable {
                                // Choosing IMAGE sets the mode and then calls onPickImage at once.
                                // The when below has no section for IMAGE, so the sheet itself
                                // shows nothing extra for it.
                                state.mode = m
                                if (m == AiInputMode.IMAGE) onPickImage()
                            }.padding(8.dp).testTag("record_mode_" + m.name),
                        )
                    }
                }
                // A null mode and IMAGE both fall through to else and draw nothing, which leaves
                // only the mode row and any structured preview.
                when (state.mode) {
                    AiInputMode.PASTE -> {
                        OutlinedTextField(
                            state.pasteText, { state.pasteText = it },
                            label = { Text("粘贴或输入内容") },
                            modifier = Modifier.fillMaxWidth().testTag("record_paste"),
                        )
                        // Blank or whitespace-only paste text is ignored, so no structuring starts
                        // and the spinner does not appear.
                        TextButton(
                            onClick = { if (state.pasteText.isNotBlank()) startStructuring(state.pasteText) },
                            modifier = Modifier.testTag("record_structure"),
                        ) { Text("AI 整理") }
                    }
                    AiInputMode.VOICE -> {
                        // voiceRecording decides which single button shows. startRealRecording
                        // sets it to true on success, and sets it back to false on a start failure
                        // or an empty recording.
                        if (state.voiceRecording) {
                            TextButton(onClick = VoiceInputSectionStopAction(context, state, recorder, onVoiceRecord, startStructuring)) { Text("⏹ 停止并识别") }
                        } else {
                            TextButton(onClick = VoiceInputSectionStartAction(context, onRequestMicPermission, state, recorder)) { Text("🎤 开始录音") }
                        }
                        // voiceText holds either recognised text or the startRealRecording failure
                        // message. Both are shown here in the same way.
                        if (state.voiceText.isNotBlank()) Text(state.voiceText)
                    }
                    else -> Unit
                }
                // The spinner depends only on structuring. A previous structured preview can still
                // be visible below it.
                if (state.structuring) CircularProgressIndicator(Modifier.padding(8.dp))
                // The preview shows category label, time text and title on one line. The detail
                // gets its own line only when it is not blank.
                state.structured?.let { s ->
                    Text("${s.category.label} · ${s.timeText} ${s.title}", Modifier.testTag("record_structured"))
                    if (s.detail.isNotBlank()) Text(s.detail)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { state.structured?.let(onConfirm) },
                enabled = state.structured != null && !state.structuring,
                modifier = Modifier.testTag("record_confirm"),
            ) { Text("确认记录") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * Local structuring of raw text when no parser answers: the first line is the title, the first
 * HH:mm is the time, and the whole text is the detail.
 */
fun structureLocally(raw: String): WorkCardItem {
    // Trimming first means a leading blank line does not become the title.
    val text = raw.trim()
    // The regex takes the first one- or two-digit hour followed by an ASCII or full-width colon
    // and two digits. The hour is zero-padded, so "9：30 开会" gives "09:30". With no match the time
    // is the empty string.
    val time = Regex("(\\d{1,2})[:：](\\d{2})").find(text)?.let { "%02d:%s".format(it.groupValues[1].toInt(), it.groupValues[2]) } ?: ""
    // The text counts as personal if any of these keywords appears anywhere in it. Otherwise it
    // counts as work, so text without keywords becomes a WORK card.
    val personal = listOf("个人", "家", "健身", "学习").any { it in text }
    // The title is the first line, cut to 40 characters; empty input gives an empty title.
    // timeText and startTime receive the same parsed value.
    return WorkCardItem(
        title = text.lineSequence().first().take(40),
        category = if (personal) Category.PERSONAL else Category.WORK,
        state = WorkState.ACTIVE,
        timeText = time,
        detail = text,
        startTime = time,
    )
}

/** Starts an AAC recording into the cache; the recorder is handed back for the stop action. */
fun startRealRecording(context: Context, state: AiRecordState, onRecorderReady: (MediaRecorder) -> Unit) {
    // Any exception during setup is caught. The flag is left false and the exception message goes
    // into voiceText, so the sheet keeps showing the start button with the error underneath.
    try {
        // mkdirs is a no-op when the folder already exists. If it fails, the error surfaces later
        // from prepare and lands in the catch below.
        val dir = File(context.cacheDir, "wc_voice").apply { mkdirs() }
        // A millisecond timestamp in the file name keeps each recording in its own file.
        val f = File(dir, "voice_${System.currentTimeMillis()}.m4a")
        // From API 31 the recorder is built with the context. Older releases use the deprecated
        // no-argument constructor.
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        // MediaRecorder requires this order: audio source, output format, encoder, output file,
        // then prepare and start. Calls out of order throw IllegalStateException.
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setOutputFile(f.absolutePath); r.prepare(); r.start()
        // The path is stored before the flag is set, so that stopRealRecording can always find a
        // path whenever voiceRecording is true.
        state.voiceFilePath = f.absolutePath
        state.voiceRecording = true
        // The recorder is handed out only after start has succeeded. On failure the callback never
        // runs and the caller's reference stays unchanged.
        onRecorderReady(r)
    } catch (e: Exception) {
        state.voiceRecording = false
        state.voiceText = "❌ 录音启动失败: ${e.message}"
    }
}

/** Stops the recording and hands the file path on for recognition. */
fun stopRealRecording(context: Context, state: AiRecordState, recorder: MediaRecorder?, onRecorded: (String) -> Unit) {
    // The path is read from the state up front and handled separately from the recorder teardown
    // below.
    val path = state.voiceFilePath
    // MediaRecorder.stop throws when no valid audio was captured. Wrapping stop and release
    // separately means release still runs after a failed stop.
    runCatching { recorder?.stop() }
    runCatching { recorder?.release() }
    // File.length is 0 for both a missing file and an empty one, so only a real recording reaches
    // onRecorded. On that path voiceRecording is not cleared here.
    if (path != null && File(path).length() > 0) onRecorded(path) else state.voiceRecording = false
}
