/*
 * Renders the rule card inside the caller's column, binding every control to MutableState holders
 * that the caller owns and shares with the rest of the screen. Typing writes straight into
 * ruleTextState. The two buttons hand those same holders to SaveRuleAction and IdentifyRuleAction,
 * so the actions can read and update state when clicked. Each button's busy flag disables it and
 * changes its label. A status line at the bottom is chosen from the current rule text and
 * ruleLoaded.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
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
    // Delegating to the holders means reads here subscribe this composable to recomposition, and
    // assignments go back to the caller's shared state rather than to a local copy.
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

        // Each keystroke replaces ruleTextState immediately. The edited text only exists in memory
        // until the save button is pressed.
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
            // SaveRuleAction is evaluated during composition, and its result becomes the click
            // handler. It receives the state holders rather than their current values, so it can
            // flip savingRuleState and read the latest rule text.
            Button(
                // 规则随文档存到服务端（updateDailyReportDoc 的 rule_text），与文档列表、填表同一来源。
                onClick = SaveRuleAction(scope, docId, savingRuleState, ruleTextState, context),
                modifier = Modifier.weight(1f),
                enabled = !savingRule,
            ) { Text(if (savingRule) "保存中…" else "保存规则") }

            // Like the save button, this button's enabled flag comes from its own busy state. The
            // two operations block only themselves, not each other.
            OutlinedButton(
                // 由服务端读取文档结构生成规则文本（getRuleText）；文本框失败时也被覆盖，保存前不写入。
                onClick = IdentifyRuleAction(
                    scope, docId, identifyingRuleState, yearState, monthState, nameState,
                    docUrlState, docTokenState, ruleTextState, messageState, isErrorState,
                ),
                modifier = Modifier.weight(1f),
                enabled = !isIdentifyingRule,
            ) {
                // The spinner is added only while identifyingRuleState is true. The label stays in
                // place so the button keeps its text.
                if (isIdentifyingRule) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(6.dp))
                }
                Text(text = "识别文档结构", fontSize = 13.sp, maxLines = 1)
            }
        }

        Spacer(Modifier.height(6.dp))
        // Branch order matters. Non-blank text wins over ruleLoaded. For example, text containing
        // only spaces counts as blank, so it falls through to the ruleLoaded check. If both
        // conditions are false, no status line is shown.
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
