package com.nordavik.app.ui.dailyreport

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 「填写规则」卡片内容：编辑规则文本、保存规则，或一键「识别文档结构」生成规则文本。
 * 规则非空时按规则填表，不再调用 AI。
 */
@Composable
fun ColumnScope.RuleSettingsContent(
    ruleTextState: MutableState<String>,
    savingRuleState: MutableState<Boolean>,
    scope: CoroutineScope,
    docId: String,
    context: Context,
    identifyingRuleState: MutableState<Boolean>,
    yearState: MutableState<Int>,
    monthState: MutableState<Int>,
    nameState: MutableState<String>,
    docUrlState: MutableState<String>,
    docTokenState: MutableState<String>,
    messageState: MutableState<String>,
    isErrorState: MutableState<Boolean>,
    ruleLoadedState: MutableState<Boolean>,
) {
    // These delegates read and write the caller's states, so every change here is visible to the
    // parent screen.
    var ruleText by ruleTextState
    var savingRule by savingRuleState
    var isIdentifyingRule by identifyingRuleState
    val year by yearState
    val month by monthState
    val name by nameState
    val docUrl by docUrlState
    val docToken by docTokenState
    var message by messageState
    var isError by isErrorState
    val ruleLoaded by ruleLoadedState

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("🎛 填写规则（可选）", fontWeight = FontWeight.Bold)
        Text(
            text = "点「识别文档结构」自动生成规则文本，可直接修改微调。设置后按规则填表，不再调用 AI（防止每次识别结果不同总变）。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(10.dp))

        OutlinedTextField(
            value = ruleText,
            onValueChange = { ruleText = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("规则文本") },
            supportingText = {
                Text(
                    "例：前台收集项完成情况、处理事项及结果仅采集：企信、邮件；" +
                        "明日工作安排不采集（留空）。\n" +
                        "或：明日工作安排仅采集：日历；前台采集项日历提供的仅用于提取本日安排。",
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            minLines = 6,
        )

        Spacer(Modifier.height(8.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = {
                    if (docId.isEmpty() || savingRule) return@Button
                    savingRule = true
                    scope.launch(Dispatchers.IO) {
                        // If no row exists for docId, nothing is written, but the flag is still
                        // cleared and the toast still shows.
                        val doc = database.dailyReportDoc().getById(docId)
                        if (doc != null) {
                            // The rule is stored trimmed, so whitespace-only text is saved as
                            // empty, which turns AI recognition back on.
                            val entity = doc.copy(
                                rule = ruleText.trim(),
                                updatedAt = System.currentTimeMillis(),
                            )
                            database.dailyReportDoc().update(entity)
                        }
                        // The flag and the Toast are handled on the main thread, not on the IO
                        // worker.
                        withContext(Dispatchers.Main) {
                            savingRule = false
                            Toast.makeText(context, "规则已保存", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !savingRule,
            ) { Text(if (savingRule) "保存中…" else "保存规则") }

            OutlinedButton(
                onClick = {
                    isIdentifyingRule = true
                    message = ""
                    isError = false
                    scope.launch {
                        // Only the identification runs on IO; the state updates below resume in
                        // the scope's own context.
                        val result = withContext(Dispatchers.IO) {
                            ExportDailyReportUseCase.identifyDocumentStructure(
                                database, docId, year, month, name, docUrl, docToken
                            )
                        }
                        // Reset the spinner before handling the result, so it also stops on
                        // failure.
                        isIdentifyingRule = false
                        // The text box is overwritten even on failure, and a null fieldScope
                        // empties it; nothing is saved until "保存规则" is pressed.
                        val fieldScope = result.fieldScope ?: ""
                        ruleText = fieldScope
                        if (result.success) {
                            message = result.message
                            isError = false
                        } else {
                            // Fall back to a generic message when the failure carries no error
                            // text.
                            message = result.errorMessage ?: "识别文档结构失败"
                            isError = true
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !isIdentifyingRule,
            ) {
                if (isIdentifyingRule) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(6.dp))
                }
                Text(text = "识别文档结构", fontSize = 13.sp, maxLines = 1)
            }
        }

        Spacer(Modifier.height(6.dp))
        // Order matters: non-blank text takes precedence over the loaded notice, and with neither,
        // nothing is shown.
        when {
            ruleText.isNotBlank() -> {
                Text(
                    text = "✅ 已启用规则（填表不再调 AI）；如需恢复 AI 识别，清空文本框再保存。",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            ruleLoaded -> {
                Text(
                    text = "已加载已保存的规则。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
