/*
 * Composes four optional AI-settings surfaces, each only while its MutableState<Boolean> flag is
 * true, so clearing a flag removes that surface from composition. The template manager is a
 * full-size Surface that also claims the system back button. Memory, profile and persona appear as
 * AlertDialogs. The flags, aiMemoryLoaded and the persona input and message belong to the caller
 * and outlive the dialogs. The memory list, the messages and the saving flags are remembered
 * inside each dialog and start fresh on every opening. Loads and saves go through
 * CalendarViewModel callbacks, which write their results back into these states.
 */
package com.nordavik.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.AiMemoryItem
import com.nordavik.app.ui.settings.AiTemplateManagerScreen
import com.nordavik.app.viewmodel.CalendarViewModel

/**
 * The AI settings that MainApp hosts over its content: the rule template manager and the memory, profile and
 * persona dialogs. Settings opens them through the flags (ShowAiTemplateManagerAction, ShowAiMemoryDialogAction,
 * ShowAiProfileDialogAction, OpenAiPersonaDialogAction).
 */
@Composable
fun AiSettingsDialogs(
    calendarViewModel: CalendarViewModel,
    showAiTemplateManager: MutableState<Boolean>,
    showAiProfileDialog: MutableState<Boolean>,
    aiMemoryLoaded: MutableState<Boolean>,
    showAiMemoryDialog: MutableState<Boolean>,
    aiPersonaInput: MutableState<String>,
    aiPersonaMsg: MutableState<String?>,
    showAiPersonaDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    // While this branch is composed, BackHandler takes the system back press and hands it to
    // DismissAiTemplateManager, so the press does not reach the navigation back stack. The
    // screen's own back action goes through CloseAiTemplateManager, which clears the same flag.
    if (showAiTemplateManager.value) {
        BackHandler(onBack = DismissAiTemplateManager(showAiTemplateManager))
        // The caller's modifier carries the Scaffold padding (MainApp passes
        // Modifier.padding(padding)), so the full-size surface stays between the app bars.
        Surface(modifier = modifier.fillMaxSize()) {
            AiTemplateManagerScreen(onBack = CloseAiTemplateManager(showAiTemplateManager))
        }
    }
    // The three checks are independent, so several dialogs can be composed at once if more than
    // one flag is true.
    if (showAiMemoryDialog.value) AiMemoryDialog(calendarViewModel, aiMemoryLoaded, showAiMemoryDialog)
    if (showAiProfileDialog.value) AiProfileDialog(calendarViewModel, showAiProfileDialog)
    if (showAiPersonaDialog.value) AiPersonaDialog(calendarViewModel, aiPersonaInput, aiPersonaMsg, showAiPersonaDialog)
}

/** What the AI remembers about the user: one ✕ per fact, and a button that clears them all. */
@Composable
private fun AiMemoryDialog(
    calendarViewModel: CalendarViewModel,
    aiMemoryLoaded: MutableState<Boolean>,
    showAiMemoryDialog: MutableState<Boolean>,
) {
    // The list starts empty, but the when below shows the loading text until aiMemoryLoaded turns
    // true, so this initial empty list is never shown as an empty memory.
    val memory = remember { mutableStateOf<List<AiMemoryItem>>(emptyList()) }
    val msg = remember { mutableStateOf<String?>(null) }
    // ShowAiMemoryDialogAction clears the flag, so each opening loads the list afresh.
    LaunchedEffect(aiMemoryLoaded.value) {
        // The effect is keyed on the flag. The first run, with false, starts the load. The
        // callback sets the flag to true, which restarts the effect, and this guard makes that
        // second run do nothing. On failure msg gets an error text and memory stays empty, yet the
        // flag still turns true, so the empty-state text shows with the error beneath it.
        if (!aiMemoryLoaded.value) {
            calendarViewModel.loadAiMemory { list ->
                if (list == null) msg.value = "❌ 加载失败" else memory.value = list
                aiMemoryLoaded.value = true
            }
        }
    }
    // Each save sends the whole replacement list. memory is updated only when ok is true, so the
    // shown list changes only after the view model reports success. msg gets the given done text
    // on success and a failure text otherwise.
    fun save(list: List<AiMemoryItem>, done: String) {
        calendarViewModel.saveAiMemory(list) { ok ->
            if (ok) memory.value = list
            msg.value = if (ok) done else "❌ 保存失败"
        }
    }
    AlertDialog(
        onDismissRequest = { showAiMemoryDialog.value = false },
        title = { Text("🧠 AI 记忆") },
        text = {
            Column {
                when {
                    !aiMemoryLoaded.value -> Text("加载中…")
                    memory.value.isEmpty() -> Text("AI 还没有记住任何事。对话里说「记住…」即可添加。", fontSize = 13.sp)
                    else -> LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        itemsIndexed(memory.value) { i, item ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("· " + item.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
                                // Deletes by position: the current list is saved without index i.
                                // For example, with [a, b, c], tapping ✕ on b (i = 1) saves [a,
                                // c]. On a failed save the row stays.
                                TextButton(onClick = { save(memory.value.filterIndexed { j, _ -> j != i }, "✅ 已删除") }) {
                                    Text("✕", color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                    }
                }
                // The message stays until the next save replaces it or the dialog leaves
                // composition.
                msg.value?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary) }
            }
        },
        confirmButton = { TextButton(onClick = { showAiMemoryDialog.value = false }) { Text("关闭") } },
        dismissButton = {
            if (memory.value.isNotEmpty()) {
                // Offered only while the list is non-empty. A successful save of the empty list
                // switches the body to the empty-state text, and the next recomposition removes
                // this button.
                TextButton(onClick = { save(emptyList(), "✅ 已清空") }) {
                    Text("🗑 清空全部记忆", color = MaterialTheme.colorScheme.error)
                }
            }
        },
    )
}

/** The AI user profile: background the AI uses when it parses records. */
@Composable
private fun AiProfileDialog(calendarViewModel: CalendarViewModel, showAiProfileDialog: MutableState<Boolean>) {
    // All three states are local, so every opening starts with a blank field and no message, then
    // reloads.
    val aiProfileInput = remember { mutableStateOf("") }
    val aiProfileMsg = remember { mutableStateOf<String?>(null) }
    val aiProfileSaving = remember { mutableStateOf(false) }
    // Runs once per opening. The callback fills the field only if it is still empty, so text typed
    // before the load returns is not overwritten.
    LaunchedEffect(Unit) {
        calendarViewModel.loadAiProfile { if (aiProfileInput.value.isEmpty()) aiProfileInput.value = it }
    }
    // Outside taps and the close button both use CloseAiProfileDialog. The save button is disabled
    // while aiProfileSaving is true. SaveAiProfileClick receives that flag with the input and
    // message states, and SaveAiProfileLabel picks its label from the same flag.
    AlertDialog(
        onDismissRequest = CloseAiProfileDialog(showAiProfileDialog),
        title = { Text("👤 AI 画像") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("写下你的岗位、常做的工作、常见的人名和项目，AI 识别时会结合画像归类。", fontSize = 12.sp)
                OutlinedTextField(
                    value = aiProfileInput.value,
                    onValueChange = AiProfileInputChange(aiProfileInput, aiProfileMsg),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                    placeholder = { Text("如：后端工程师，负责订单系统…") },
                )
                // Shown under the field in the primary colour, like the other dialogs' messages.
                aiProfileMsg.value?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = SaveAiProfileClick(calendarViewModel, aiProfileSaving, aiProfileInput, aiProfileMsg),
                enabled = !aiProfileSaving.value,
            ) { SaveAiProfileLabel(aiProfileSaving)(this) }
        },
        dismissButton = { TextButton(onClick = CloseAiProfileDialog(showAiProfileDialog)) { Text("关闭") } },
    )
}

/** The AI persona: the style the AI answers in. OpenAiPersonaDialogAction seeds the input. */
@Composable
private fun AiPersonaDialog(
    calendarViewModel: CalendarViewModel,
    aiPersonaInput: MutableState<String>,
    aiPersonaMsg: MutableState<String?>,
    showAiPersonaDialog: MutableState<Boolean>,
) {
    // Only the saving flag is local. The persona text and message belong to the caller, so they
    // survive closing and reopening.
    val aiPersonaSaving = remember { mutableStateOf(false) }
    // The persona may not have been loaded yet when the dialog was opened.
    LaunchedEffect(Unit) {
        // The same only-if-empty guard keeps a value that was seeded before opening, or typed by
        // the user, over the loaded one.
        calendarViewModel.loadAiPersona { if (aiPersonaInput.value.isEmpty()) aiPersonaInput.value = it }
    }
    // The confirm button is disabled while aiPersonaSaving is true, and its label switches to the
    // saving text from the same flag.
    AlertDialog(
        onDismissRequest = { showAiPersonaDialog.value = false },
        title = { Text("🎭 AI 身份偏好") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("希望 AI 用什么口吻、多详细地回答你。", fontSize = 12.sp)
                OutlinedTextField(
                    value = aiPersonaInput.value,
                    onValueChange = { aiPersonaInput.value = it; aiPersonaMsg.value = null },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                    placeholder = { Text("如：简洁直接，先给结论") },
                )
                // A null message shows nothing.
                aiPersonaMsg.value?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = SaveAiPersonaClick(calendarViewModel, aiPersonaSaving, aiPersonaInput, aiPersonaMsg),
                enabled = !aiPersonaSaving.value,
            ) { Text(if (aiPersonaSaving.value) "保存中…" else "💾 保存") }
        },
        dismissButton = { TextButton(onClick = { showAiPersonaDialog.value = false }) { Text("关闭") } },
    )
}
