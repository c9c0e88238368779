/*
 * Renders the body of a dialog that turns an item into a to-do or a schedule entry, with isTodo
 * switching the heading, prompt and confirm label. The date field and section chips read and write
 * the caller-owned states cDateStr and cSection directly, so edits are visible to the caller as
 * they happen. The confirm button passes those states, the title, both add callbacks and
 * convertTarget to DayAddConfirmAction, while the cancel button only clears convertTarget.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.Triple
import kotlin.collections.listOf
import kotlin.text.take

/**
 * 日历日视图：把条目转为待办或日程时，选择目标日期和分区的对话框内容。
 */
@Composable
 fun DayViewConvertContent(
    isTodo: Boolean,
    ctTitle: String,
    cDateStr: MutableState<String>,
    onAddTodo: (String, String, String, String) -> Unit,
    cSection: MutableState<String>,
    onAddSchedule: (String, String, String, String, String, String, Int, String) -> Unit,
    convertTarget: MutableState<Triple<String, String, String>?>,
    ) {
    Column(Modifier.padding(20.dp)) {
    Text(if (isTodo) "📌 设为待办" else "📅 设为日程", fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
    // The title is cut to its first 30 characters, so a 45-character title shows only characters 1
    // to 30, and a shorter one shows in full.
    Text(
        "把「${ctTitle.take(30)}」转为${if (isTodo) "待办" else "日程"}，请选择目标日期和分区：",
        fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(14.dp))

    Text("目标日期", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(4.dp))
    // Each keystroke is stored in cDateStr as typed; nothing here checks it against the yyyy-MM-dd
    // placeholder.
    OutlinedTextField(value = cDateStr.value, onValueChange = { cDateStr.value = it }, placeholder = { Text("yyyy-MM-dd") }, singleLine = true, modifier = Modifier.fillMaxWidth())

    Spacer(Modifier.height(14.dp))
    Text("目标分区", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(4.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // Each pair holds the key written to cSection and the label shown; if cSection holds any
        // other value, no chip is highlighted.
        listOf("company" to "🏢 公司", "personal" to "👤 个人", "chat" to "💬 聊天").forEach { (key, label) ->
            val selected = cSection.value == key
            // weight(1f) gives the three chips equal widths, and the selected one gets the primary
            // container color and a 1dp primary border.
            Surface(onClick = { cSection.value = key }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(10.dp),
                color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                border = if (selected) BorderStroke(1.dp, MaterialTheme.colorScheme.primary) else null) {
                Box(Modifier.padding(horizontal = 10.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
                    Text(label, color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, fontSize = 13.sp)
                }
            }
        }
    }

    Spacer(Modifier.height(18.dp))
    // DayAddConfirmAction is called during composition, and the value it returns becomes the click
    // handler.
    Button(
        onClick = DayAddConfirmAction(isTodo, onAddTodo, ctTitle, onAddSchedule, cDateStr, cSection, convertTarget),
        modifier = Modifier.fillMaxWidth(),
        
    ) { Text(if (isTodo) "设为待办" else "设为日程") }
    // Cancel only sets convertTarget to null and calls neither add callback.
    TextButton(onClick = { convertTarget.value = null }, modifier = Modifier.fillMaxWidth()) {
        Text("取消", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    }
}
