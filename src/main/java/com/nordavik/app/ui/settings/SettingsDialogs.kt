/*
 * Hosts the settings dialogs outside the settings route. SettingsDialogs composes four dialogs in
 * turn: the binding guide, the feedback form, the sync-conflict chooser and the media cleanup
 * confirmation. Each draws nothing while its flag or data is empty. The conflict chooser is driven
 * by CalendarUiState and the cleanup confirmation by a (mode, value) pair. Open and close state
 * lives in MutableState objects owned by the caller, so any holder of them can show a dialog by
 * setting them.
 */
package com.nordavik.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.nordavik.app.CleanupMediaAction
import com.nordavik.app.ClearBindingGuide
import com.nordavik.app.ClearCleanupMediaConfirm
import com.nordavik.app.HideBindingGuide
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.viewmodel.CalendarUiState
import com.nordavik.app.viewmodel.CalendarViewModel
import com.nordavik.app.viewmodel.ConflictInfo
import com.nordavik.app.viewmodel.resolveConflict
import java.time.Instant
import java.time.ZoneId

/** The dialogs the settings tab opens, hosted by MainApp so they outlive the route. */
@Composable
fun SettingsDialogs(
    calendarViewModel: CalendarViewModel, calendarState: State<CalendarUiState>, cleanupMediaConfirm: MutableState<Pair<String, String>?>,
    showManualFeedback: MutableState<Boolean>, bindingGuideType: MutableState<String?>, showBindingGuide: MutableState<Boolean>,
) {
    BindingGuideDialog(bindingGuideType, showBindingGuide)
    ManualFeedbackDialog(showManualFeedback, calendarViewModel)
    ConflictDialog(calendarState.value.pendingConflict, calendarState.value.conflictBatchMode, calendarViewModel)
    // The pair is (mode, value). Mode "month" words the warning as a whole month (value followed
    // by 整月), while any other mode shows value alone.
    cleanupMediaConfirm.value?.let { (mode, value) ->
        AlertDialog(
            onDismissRequest = ClearCleanupMediaConfirm(cleanupMediaConfirm),
            title = { Text("清理媒体文件") },
            text = { Text("将删除 " + (if (mode == "month") "$value 整月" else value) + " 上传的图片和录音，无法恢复。") },
            confirmButton = { TextButton(onClick = CleanupMediaAction(mode, value, calendarViewModel, cleanupMediaConfirm)) { Text("确认清理") } },
            dismissButton = { TextButton(onClick = ClearCleanupMediaConfirm(cleanupMediaConfirm)) { Text("取消") } },
        )
    }
}

/** Step-by-step guide for binding CalDAV ("caldav"), a mailbox ("email") or an own AI key ("ai"). */
@Composable
fun BindingGuideDialog(bindingGuideType: MutableState<String?>, showBindingGuide: MutableState<Boolean>) {
    // Nothing is composed while hidden; the guide type is read fresh each time the dialog opens.
    if (!showBindingGuide.value) return
    // The CalDAV steps embed the client's base URL as the server address to enter.
    val server = ApiClient.baseUrl
    // Only "caldav" and "email" have their own guides; null or any other type shows the AI guide.
    val (title, steps) = when (bindingGuideType.value) {
        "caldav" -> "CalDAV 绑定指南" to listOf(
            "1. 在手机或电脑的日历应用中添加 CalDAV 账户",
            "2. 服务器填写 $server",
            "3. 用户名和密码与本应用登录账号相同",
            "4. 保存后，在「同步与存储」中点「同步到 CalDAV」",
        )
        "email" -> "邮箱绑定指南" to listOf(
            "1. 在邮箱网页版的设置中开启 IMAP 服务",
            "2. 如邮箱要求，生成一个客户端专用密码（授权码）",
            "3. 在「邮箱」中点「配置邮箱」，填写地址、IMAP 服务器、端口（SSL 为 993）和密码",
            "4. 保存后点「抓取今日邮件」检查连接",
        )
        else -> "AI 接入指南" to listOf(
            "1. 默认使用服务器 Key，无需设置",
            "2. 如需使用自己的 Key，先在 AI 服务商处创建 API Key",
            "3. 在「账号与 AI」中点「设置」填入 Key，并关闭「使用服务器 Key」",
            "4. 余额会显示在 Key 上方",
        )
    }
    AlertDialog(
        onDismissRequest = HideBindingGuide(showBindingGuide),
        title = { Text(title) },
        text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) { steps.forEach { Text(it) } } },
        confirmButton = { TextButton(onClick = ClearBindingGuide(showBindingGuide)) { Text("知道了") } },
    )
}

/** The feedback form: the text goes to the server; once it is accepted the dialog shows the confirmation. */
@Composable
fun ManualFeedbackDialog(showManualFeedback: MutableState<Boolean>, calendarViewModel: CalendarViewModel) {
    if (!showManualFeedback.value) return
    // These states exist only while the dialog is shown, because the early return drops them from
    // composition; close also resets them explicitly.
    val text = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf<String?>(null) }
    val sent = remember { mutableStateOf(false) }
    val close = { showManualFeedback.value = false; text.value = ""; msg.value = null; sent.value = false }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("反馈") },
        text = {
            Column {
                // After a successful send, the field and Cancel are hidden and the confirm button
                // becomes Close, leaving only the server's message.
                if (!sent.value) OutlinedTextField(text.value, { text.value = it }, label = { Text("问题或建议") }, minLines = 3)
                msg.value?.let { Text(it) }
            }
        },
        confirmButton = {
            if (sent.value) TextButton(onClick = close) { Text("关闭") }
            else TextButton(onClick = {
                calendarViewModel.submitFeedback(text.value.trim()) { ok, m ->
                    msg.value = m
                    // The message is stored in every case, but only ok = true switches to the sent
                    // view, so after a failure the typed text stays for another try.
                    sent.value = ok
                }
            }) { Text("提交") }
        },
        dismissButton = { if (!sent.value) TextButton(onClick = close) { Text("取消") } },
    )
}

/** Local and server versions of a day side by side; the choice is applied (and remembered in batch mode). */
@Composable
fun ConflictDialog(conflict: ConflictInfo?, batchMode: Boolean, calendarViewModel: CalendarViewModel) {
    // No conflict means no dialog. The outside-tap handler below is empty, so the user has to pick
    // a side.
    if (conflict == null) return
    // mtime is in seconds and is scaled to milliseconds. It is shown in the device zone as
    // "yyyy-MM-dd HH:mm" by swapping T for a space and keeping 16 characters; zero or less shows
    // "--".
    fun time(mtime: Double) = if (mtime <= 0.0) "--" else Instant.ofEpochMilli((mtime * 1000).toLong()).atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replace('T', ' ').take(16)
    AlertDialog(
        onDismissRequest = {},
        title = { Text("同步冲突：${conflict.date}" + if (conflict.sectionLabel.isNotEmpty()) "（${conflict.sectionLabel}）" else "") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("本地（${time(conflict.localMtime)}）：" + conflict.localPreview.ifEmpty { "（空）" })
                Text("服务器（${time(conflict.serverMtime)}）：" + conflict.serverPreview.ifEmpty { "（空）" })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox passes its new value to setConflictBatchMode; the checked state
                    // shown comes back through conflictBatchMode.
                    Checkbox(batchMode, calendarViewModel::setConflictBatchMode)
                    Text("以后同类冲突都这样处理")
                }
            }
        },
        confirmButton = { TextButton(onClick = { calendarViewModel.resolveConflict(conflict, "local") }) { Text("保留本地") } },
        dismissButton = { TextButton(onClick = { calendarViewModel.resolveConflict(conflict, "server") }) { Text("使用服务器") } },
    )
}
