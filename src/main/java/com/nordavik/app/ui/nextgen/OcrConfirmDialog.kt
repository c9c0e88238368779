/*
 * Shows recognised image text for confirmation in a dialog, with a spinner in place of the form
 * while loading is true. Once loaded, the text can be edited, a section chosen from two options
 * and a start time typed, and each preview's summary is listed under the fields. The three values
 * live in remembered state holders that the field and click callbacks share. On confirm, those
 * holders are handed to the confirm action together with onConfirm.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Confirms recognised image text: the text can be edited, the section and start time chosen, and
 * the AI previews are listed. onConfirm gets (type, text, startTime).
 */
@Composable
fun OcrConfirmDialog(
    darkTheme: Boolean,
    loading: Boolean,
    ocrText: String,
    previews: List<Map<String, String>>,
    defaultDate: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (String, String, String) -> Unit,
) {
    // Starts at "company" on every fresh showing. It has no key, so it survives changes to ocrText
    // while the dialog stays composed.
    val typeState = remember { mutableStateOf("company") }
    // Keyed on ocrText, so when a new recognition result arrives (for example after loading ends),
    // the edit buffer resets to it and any earlier edits are dropped.
    val textState = remember(ocrText) { mutableStateOf(ocrText) }
    val startTimeState = remember { mutableStateOf("") }
    // Confirm is enabled only when not loading, the text is not blank and it does not begin with
    // "⚠️". For example, "⚠️ …" keeps the button disabled. Tapping outside and Cancel both call
    // onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (loading) "识别中…" else "确认识别内容（$defaultDate）") },
        text = {
            if (loading) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    OutlinedTextField(textState.value, { textState.value = it }, modifier = Modifier.fillMaxWidth().testTag("ocr_text"))
                    Row {
                        // Each pair is (stored value, shown label). The option whose value matches
                        // typeState is drawn with a filled dot.
                        listOf("company" to "公司", "personal" to "个人").forEach { (v, label) ->
                            Text(
                                (if (typeState.value == v) "● " else "○ ") + label,
                                Modifier.clickable(onClick = OcrConfirmDialogTypeCallback(v, typeState)).padding(8.dp),
                            )
                        }
                    }
                    // No format check happens here. Whatever is typed is what the confirm action
                    // receives.
                    OutlinedTextField(startTimeState.value, OcrConfirmDialogStartTimeCallback(startTimeState), label = { Text("开始时间 HH:mm") })
                    // Only the "summary" key of each preview is read. A preview without it prints
                    // an empty bullet line.
                    previews.forEach { p ->
                        Text("· " + (p["summary"] ?: ""), fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = OcrConfirmDialogConfirmAction(onConfirm, typeState, textState, startTimeState),
                enabled = !loading && textState.value.isNotBlank() && !textState.value.startsWith("⚠️"),
                modifier = Modifier.testTag("ocr_confirm"),
            ) { Text("写入") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
