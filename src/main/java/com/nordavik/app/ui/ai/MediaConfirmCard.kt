package com.nordavik.app.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.calendar.CancelMedia
import com.nordavik.app.ui.calendar.ConfirmMediaSave
import com.nordavik.app.ui.calendar.DatePickerConfirmButton
import com.nordavik.app.viewmodel.PendingMediaConfirm

/**
 * The recognized text of a voice or image record, with the items the server parsed from it. The
 * text can be edited and parsed again; saving writes it into the chosen date, start time and
 * section: onConfirm gets (text, date, start time, section).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaConfirmCard(
    confirm: PendingMediaConfirm,
    onConfirm: (String, String, String, String) -> Unit,
    onCancel: () -> Unit,
    onReparseText: (String) -> Unit,
) {
    val editedText = remember(confirm.recognizedText) { mutableStateOf(confirm.recognizedText) }
    val targetDate = remember(confirm.date) { mutableStateOf(confirm.date) }
    val targetStartTime = remember(confirm) { mutableStateOf(confirm.parsedPreview.firstOrNull()?.get("start_time") ?: "") }
    val targetSection = remember(confirm) { mutableStateOf(confirm.parsedPreview.firstOrNull()?.get("type")?.takeIf { it == "personal" } ?: "company") }
    val dateInvalid = remember { mutableStateOf(false) }
    val showDatePicker = remember { mutableStateOf(false) }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                if (confirm.kind == "voice") "🎤 语音识别结果" else "🖼 图片识别结果",
                style = MaterialTheme.typography.titleMedium
            )
            OutlinedTextField(
                value = editedText.value, onValueChange = { editedText.value = it },
                label = { Text("识别内容") }, modifier = Modifier.fillMaxWidth(), minLines = 3
            )
            if (confirm.parsedPreview.isNotEmpty()) {
                Text("将录入 ${confirm.parsedPreview.size} 条：", style = MaterialTheme.typography.labelMedium)
                confirm.parsedPreview.forEach { item ->
                    val time = listOfNotNull(item["start_time"]?.ifBlank { null }, item["end_time"]?.ifBlank { null }).joinToString("-")
                    Text(
                        "• " + listOf(time, item["summary"] ?: item["text"] ?: "").filter { it.isNotBlank() }.joinToString(" "),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = targetDate.value, onValueChange = { targetDate.value = it },
                    label = { Text("日期") }, singleLine = true, modifier = Modifier.weight(1f)
                )
                TextButton(onClick = { showDatePicker.value = true }) { Text("📅") }
            }
            OutlinedTextField(
                value = targetStartTime.value, onValueChange = { targetStartTime.value = it },
                label = { Text("开始时间") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = targetSection.value == "company", onClick = { targetSection.value = "company" }, label = { Text("公司") })
                FilterChip(selected = targetSection.value == "personal", onClick = { targetSection.value = "personal" }, label = { Text("个人") })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { onReparseText(editedText.value) }) { Text("🔄 重新解析") }
                TextButton(onClick = CancelMedia(onCancel)) { Text("取消") }
                Button(
                    onClick = ConfirmMediaSave(onConfirm, editedText, targetDate, targetStartTime, targetSection),
                    enabled = editedText.value.isNotBlank()
                ) { Text("✅ 确认保存") }
            }
        }
    }
    if (showDatePicker.value) {
        val dateState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = { DatePickerConfirmButton(dateState, targetDate, dateInvalid, showDatePicker)() }
        ) { androidx.compose.material3.DatePicker(state = dateState) }
    }
}
