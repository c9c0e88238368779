/*
 * Draws the body of one media task card: a header with queue time and image count, a status line,
 * an optional text excerpt and a button row. The buttons act only by writing shared state: preview
 * stores this card's index, and delete fills the confirmation triple.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.nordavik.app.data.model.MediaTaskItem
import com.nordavik.app.formatQueueTime

import kotlin.Triple

@Composable
internal fun ColumnScope.MediaTaskCardContent(
    task: MediaTaskItem,
    idx: Int,
    queuePreviewIndex: MutableState<Int>,
    showDeleteConfirm: MutableState<Triple<String, String, String>?>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "🕐 ${formatQueueTime(task.ts)}",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
            )
            // Falls back from the stored count to the images size, then the mediaPaths size, then
            // 1. For example, a null count, null images and 3 mediaPaths show 3, but an empty
            // images list shows 0.
            val imageCount = task.imageCount ?: task.images?.size ?: task.mediaPaths?.size ?: 1
            Text("📷 $imageCount 张", style = MaterialTheme.typography.labelMedium)
        }
        // The two known status codes get display labels, and any other status is shown raw.
        Text(
            "状态：${when (task.status) { "preview" -> "待确认"; "done" -> "已录入"; else -> task.status }}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        if (task.recognizedText.isNotBlank()) {
            // Shows at most 60 characters, further cut to two lines with an ellipsis.
            Text(
                text = task.recognizedText.take(60),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Prefer images, then mediaPaths, then the single non-blank mediaPath
            val paths = task.images?.takeIf { it.isNotEmpty() }
                ?: task.mediaPaths?.takeIf { it.isNotEmpty() }
                ?: listOf(task.mediaPath).filter { it.isNotBlank() }
            // Unlike the count, empty lists fall through here, so the button is hidden only when
            // no list entry or non-blank mediaPath exists.
            if (paths.isNotEmpty()) {
                // Keyed on idx, so the same click lambda is kept until the card's index changes.
                TextButton(
                    onClick = remember(idx) { { queuePreviewIndex.value = idx } },
                    modifier = Modifier.height(32.dp)
                ) { Text("预览全部") }
            }
            // The triple holds id, date and section, with a blank id or "monthly" section
            // substituted when those are null.
            TextButton(
                onClick = {
                    showDeleteConfirm.value = Triple(task.id ?: "", task.date, task.targetSection ?: "monthly")
                },
                modifier = Modifier.height(32.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) { Text("删除") }
        }
    }
}
