/*
 * Renders two independent dialogs driven by flags the caller holds: a chooser offering voice,
 * image, an optional queue entry and cancel, and an image-mode picker offering camera or gallery.
 * The composables keep no state of their own; each button hands its click to a small invokable
 * class that clears the caller's flag, sometimes raises another, and then forwards to an optional
 * callback. Choosing image mode clears the chooser flag and raises the picker flag in one click.
 * Because the two flags are checked in separate if blocks, a caller that sets both true gets both
 * dialogs at once.
 */
package com.nordavik.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate

/**
 * 录制对话框组合（媒体选择弹窗 + 图片模式选择弹窗）
 */
@Composable
fun MediaRecordDialogs(
    showMediaDialog: Boolean,
    onShowMediaDialogChange: (Boolean) -> Unit,
    showImageModeDialog: Boolean,
    onShowImageModeDialogChange: (Boolean) -> Unit,
    onVoiceRecord: (() -> Unit)? = null,
    onImageRecordSelect: ((String) -> Unit)? = null,
    // 队列管理弹窗入口
    onLoadMediaTasks: ((date: LocalDate?) -> Unit)? = null,
    queueDate: LocalDate? = null,
    showQueueEntry: Boolean = false,
    onShowQueueDialogChange: ((Boolean) -> Unit)? = null
) {
    // ① 媒体选择弹窗（图片/语音）
    if (showMediaDialog) {
        // Back press or a tap outside clears only the chooser flag; usePlatformDefaultWidth =
        // false lets the Surface's fraction set the width instead of the platform default.
        Dialog(
            onDismissRequest = { onShowMediaDialogChange(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Takes 88% of the available width, while the image picker below uses 90%.
            Surface(
                modifier = Modifier.fillMaxWidth(0.88f),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 12.dp
            ) {
                // Arguments go by position, so their order must match the private parameter list;
                // the two Boolean setters share a type, so swapping them would still compile.
                MediaRecordDialogsMainContent(
                    onShowMediaDialogChange, onVoiceRecord, onShowImageModeDialogChange,
                    showQueueEntry, queueDate, onShowQueueDialogChange, onLoadMediaTasks
                )
            }
        }
    }

    // ② 图片模式选择弹窗
    if (showImageModeDialog) {
        // Dismissing outside clears only the picker flag and reports no mode to
        // onImageRecordSelect.
        Dialog(
            onDismissRequest = { onShowImageModeDialogChange(false) },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(0.9f),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 12.dp
            ) {
                // With a null onImageRecordSelect the mode buttons still appear, but a tap only
                // closes the picker.
                MediaRecordDialogsImageContent(onShowImageModeDialogChange, onImageRecordSelect)
            }
        }
    }
}

@Composable
private fun MediaRecordDialogsMainContent(
    onShowMediaDialogChange: (Boolean) -> Unit,
    onVoiceRecord: (() -> Unit)?,
    onShowImageModeDialogChange: (Boolean) -> Unit,
    showQueueEntry: Boolean,
    queueDate: LocalDate?,
    onShowQueueDialogChange: ((Boolean) -> Unit)?,
    onLoadMediaTasks: ((date: LocalDate?) -> Unit)?
) {
    Column(modifier = Modifier.padding(20.dp)) {
        // weight(1f) on the title pushes the close icon to the row's end.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "选择记录方式",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f)
            )
            // The close icon, the cancel button and an outside dismiss all have the same effect:
            // the chooser flag becomes false.
            IconButton(onClick = MediaDialogDismiss(onShowMediaDialogChange)) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = "关闭")
            }
        }
        // The button shows even when onVoiceRecord is null; then a tap only closes the chooser.
        TextButton(
            onClick = MediaDialogVoiceRecord(onShowMediaDialogChange, onVoiceRecord),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("语音记录")
        }
        TextButton(
            onClick = MediaDialogImageMode(onShowMediaDialogChange, onShowImageModeDialogChange),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("图片记录")
        }
        // 队列入口仅在需要时显示
        if (showQueueEntry) {
            // queueDate is captured when this composes, so a later recomposition with a new date
            // builds a new handler.
            TextButton(
                onClick = MediaDialogQueue(
                    onShowMediaDialogChange, onShowQueueDialogChange, onLoadMediaTasks, queueDate
                ),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("队列管理")
            }
        }
        // End alignment inside the Column places cancel at the right edge, apart from the
        // full-width options.
        TextButton(
            onClick = MediaDialogClose(onShowMediaDialogChange),
            modifier = Modifier.align(Alignment.End)
        ) {
            Text("取消")
        }
    }
}

@Composable
private fun MediaRecordDialogsImageContent(
    onShowImageModeDialogChange: (Boolean) -> Unit,
    onImageRecordSelect: ((String) -> Unit)?
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "选择图片模式",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = ImageDialogDismiss(onShowImageModeDialogChange)) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = "关闭")
            }
        }
        // Only the first value of each pair, such as "camera", reaches the callback; the second is
        // display text. A new mode needs a pair here and handling by the caller.
        listOf("camera" to "拍照", "gallery" to "从相册选择").forEach { (code, label) ->
            TextButton(
                onClick = ImageDialogRecordSelect(onShowImageModeDialogChange, onImageRecordSelect, code),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(label)
            }
        }
    }
}
