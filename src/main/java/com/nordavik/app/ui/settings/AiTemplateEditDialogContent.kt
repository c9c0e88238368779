/*
 * Lays out the body of a dialog for creating or editing an AI rule template in one column that
 * fills its container. The caller owns the four MutableState holders, and the fields and checkbox
 * write into them on every change, so edits survive recomposition and the caller can preset or
 * reset them. Nothing goes back to the caller until the save button passes the current name, rules
 * and activate values to onSave. Cancel only calls onDismiss.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AiTemplateEditDialogContent(
    isNew: Boolean,
    catLabel: MutableState<String>,
    name: MutableState<String>,
    rules: MutableState<String>,
    activate: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onSave: (name: String, rules: String, activate: Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement  = Arrangement.Top,
        horizontalAlignment  = Alignment.Start,
    ) {
        // isNew only picks the heading text. Both modes share the same fields and the same save
        // path.
        Text(
            if (isNew) "新建规则模板" else "编辑模板",
            fontWeight        = FontWeight.Bold,
            style             = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(8.dp))

        // catLabel is only read here for display and is never written by this composable.
        Text(
            "分类：${catLabel.value}",
            color             = MaterialTheme.colorScheme.primary,
            style             = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(8.dp))

        OutlinedTextField(
            value         = name.value,
            onValueChange = { name.value = it },
            modifier      = Modifier.fillMaxWidth(),
            label         = { Text("模板名称") },
        )
        Spacer(Modifier.height(8.dp))

        Text("规则内容（AI 提示词）：", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(4.dp))

        // weight(1f) gives the rules field all the height the fixed rows leave free. It grows to
        // fill the dialog while the checkbox and button rows stay visible below it.
        OutlinedTextField(
            value         = rules.value,
            onValueChange = { rules.value = it },
            modifier      = Modifier.fillMaxWidth().weight(1f),
            textStyle     = MaterialTheme.typography.bodySmall,
            label         = { Text("请按本模板分类规则，将日程标题转为可执行步骤列表…") },
        )
        Spacer(Modifier.height(4.dp))
        // No validation happens here: a blank name or blank rules reach onSave exactly as typed.
        Text(
            "提示：规则决定 AI 在该分类下的行为。留空使用默认规则。",
            color             = MaterialTheme.colorScheme.onSurfaceVariant,
            style             = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(8.dp))

        // 启用开关
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {
            // The checked flag lives in activate, so toggling changes the caller's state directly.
            Checkbox(checked = activate.value, onCheckedChange = { activate.value = it })
            Text("保存后立即启用此模板")
        }
        Spacer(Modifier.height(8.dp))

        // 按钮行
        Row(
            modifier              = Modifier.fillMaxWidth(),
            verticalAlignment     = Alignment.Top,
            horizontalArrangement = Arrangement.End,
        ) {
            TextButton(onClick = onDismiss) { Text("取消") }
            Spacer(Modifier.width(8.dp))
            // The values are read from the state holders at click time, so onSave gets the latest
            // edits rather than values captured when the composable was composed.
            Button(
                onClick = { onSave(name.value, rules.value, activate.value) },
            ) { Text("保存") }
        }
    }
}
