/*
 * Renders the daily-report document card: a heading, the current document title when one is known,
 * a field for the document URL or file_id, a masked field for the access token, and a button that
 * saves both. Each field reads and writes the MutableState holders passed in, so typing updates
 * docUrl and docToken directly and the card recomposes from them. The button hands those holders,
 * plus docId, context and message, to SaveConfigClick, and savingUrl controls whether it can be
 * pressed.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

class DailyReportCardContent(
    private val docTitle: MutableState<String>,
    private val docUrl: MutableState<String>,
    private val docToken: MutableState<String>,
    private val hasToken: MutableState<Boolean>,
    private val docTokenMasked: MutableState<String>,
    private val savingUrl: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val docId: String,
    private val ruleText: MutableState<String>,
    private val context: Context,
    private val message: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(Modifier.padding(16.dp)) {
            Text("📎 日报文档链接", fontWeight = FontWeight.Bold)
            // The title line appears only when docTitle holds non-whitespace text; a blank title
            // hides both the spacer and the line, so no gap is reserved for it.
            if (docTitle.value.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "📄 当前文档：${docTitle.value}",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Text(
                "填入金山在线文档链接或file_id；留空则用后端默认文档。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(8.dp))
            // Edits go straight into docUrl with no trimming or checks; the hint above tells the
            // user that an empty value leaves the choice of document to the backend.
            OutlinedTextField(
                value = docUrl.value,
                onValueChange = { docUrl.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("金山文档 URL / file_id（可留空用默认）") },
                singleLine = true
            )
            Spacer(Modifier.height(12.dp))
            Text("🔑 金山文档 Token（kdocs-cli 用，仅保存到你自己的账户）", fontWeight = FontWeight.Medium)
            Text(
                "登录 kdocs-cli 后运行 auth status 查看 Token；留空则保留已存的。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(6.dp))
            // PasswordVisualTransformation only hides the characters on screen; docToken still
            // holds the plain text that SaveConfigClick receives.
            OutlinedTextField(
                value = docToken.value,
                onValueChange = { docToken.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (hasToken.value) "已保存 ${docTokenMasked.value}" else "粘贴 Token") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            Spacer(Modifier.height(8.dp))
            // A new SaveConfigClick is built on every recomposition from the same state
            // objects. The button is disabled while savingUrl is true.
            Button(
                onClick = SaveConfigClick(
                    scope, docId, savingUrl, docTitle, docUrl, ruleText,
                    docToken, context, message, hasToken, docTokenMasked
                ),
                modifier = Modifier.fillMaxWidth(),
                enabled = !savingUrl.value
            ) { Text("💾 保存链接和Token") }
        }
    }
}
