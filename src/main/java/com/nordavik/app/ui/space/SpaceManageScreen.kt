/*
 * Manages sections: nicknames for the three built-in sections (company, personal, chat) and a list
 * of custom sections that can be renamed, deleted or added. SpaceManageScreen keeps the remembered
 * state and passes it, with the callbacks, to SpaceManageLazyContent, which builds the list. Each
 * card keeps its own editing flag and draft text and gets its click handlers from small action
 * objects built from that state. AddSectionDialog collects a name, emoji, colour and title
 * pattern, and the screen packs them into a map for onSave. Nothing is stored here; every change
 * goes out through the callbacks.
 */
package com.nordavik.app.ui.space

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordavik.app.data.model.CustomSectionInfo

/**
 * Choices offered in the add dialog; the first one is preselected.
 */
private val EMOJI_OPTIONS = listOf("📌", "📚", "🏃", "💡", "🎯", "🛒", "✈️", "🎨")
/**
 * Hex strings for parseColor; the first one is preselected in the add dialog.
 */
private val COLOR_OPTIONS = listOf("#3B82F6", "#10B981", "#F59E0B", "#EF4444", "#8B5CF6", "#EC4899")

/**
 * Null or malformed input makes parseColor throw, and runCatching turns that into the fixed blue,
 * which is the opaque form of the first colour option. For example, "#10B981" parses, but "xyz"
 * falls back to blue.
 */
private fun parseColor(hex: String?): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color(0xFF3B82F6))

/** 空间管理：内置分区（公司/个人/聊天）的昵称，以及自定义分区的新增、改名、删除。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpaceManageScreen(
    customSections: List<CustomSectionInfo>,
    sectionNicknames: Map<String, String>,
    onSaveNicknames: (Map<String, String>) -> Unit,
    onSave: (Map<String, Any?>) -> Unit,
    onDelete: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on sectionNicknames, so a new map from the caller resets these three values, and a
    // missing key becomes an empty nickname.
    val nickCompany = remember(sectionNicknames) { mutableStateOf(sectionNicknames["company"] ?: "") }
    val nickPersonal = remember(sectionNicknames) { mutableStateOf(sectionNicknames["personal"] ?: "") }
    val nickChat = remember(sectionNicknames) { mutableStateOf(sectionNicknames["chat"] ?: "") }
    // A new customSections instance from the caller replaces this copy.
    val sections = remember(customSections) { mutableStateOf(customSections) }
    // Not keyed, so it starts empty and keeps its entries when customSections changes.
    val nickCustoms = remember { mutableStateOf(emptyMap<String, String>()) }
    // While true, AddSectionDialog is composed below.
    val showAdd = remember { mutableStateOf(false) }

    // Both bars and the content get zero window insets, so Scaffold adds no system-bar padding
    // here.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("空间管理") },
                navigationIcon = { SpaceManageScreenBackButton(onBack)() },
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
        bottomBar = { SpaceManageScreenAddButton(showAdd)() },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = SpaceManageLazyContent(
                onSaveNicknames, sectionNicknames, nickCompany, nickPersonal, nickChat,
                sections, onSave, onDelete, nickCustoms,
            ),
        )
    }

    // The dialog leaves composition when closed, so its remembered fields start fresh on each
    // opening.
    if (showAdd.value) {
        AddSectionDialog(
            onDismiss = { showAdd.value = false },
            onConfirm = { emoji, name, colorHex, titleRe ->
                showAdd.value = false
                onSave(mapOf("label" to name, "emoji" to emoji, "color" to colorHex, "title_re" to titleRe, "show_in_panel" to true))
            },
        )
    }
}

/** 内置分区卡片：展开后可修改昵称，保存时连同另外两个内置分区的昵称一起提交。 */
@Composable
internal fun BuiltinSectionCard(
    emoji: String,
    title: String,
    key: String,
    nick: String,
    onNickChange: (String) -> Unit,
    onSaveNicknames: (Map<String, String>) -> Unit,
    sectionNicknames: Map<String, String>,
) {
    // Not keyed on nick, so the panel stays open or closed across nickname updates.
    val editing = remember { mutableStateOf(false) }
    // A new nick from the caller replaces any unsaved draft.
    val tmp = remember(nick) { mutableStateOf(nick) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(emoji, fontSize = 22.sp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(title, fontWeight = FontWeight.Bold)
                    // A blank nickname, including whitespace only, shows the placeholder text.
                    Text(
                        if (nick.isBlank()) "未设置昵称" else "昵称：$nick",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The button's label follows the editing flag that its handler changes.
                TextButton(onClick = BuiltinSectionCardToggleEditing(editing)) { Text(if (editing.value) "收起" else "改昵称") }
            }
            if (editing.value) {
                OutlinedTextField(
                    value = tmp.value,
                    onValueChange = BuiltinSectionCardTmpChange(tmp),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("${title}的昵称") },
                    singleLine = true,
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = BuiltinSectionCardCancelEdit(editing)) { Text("取消") }
                    // The handler receives the section key, the full nickname map, the draft and
                    // the editing flag, together with both callbacks.
                    Button(onClick = BuiltinSectionCardSave(key, sectionNicknames, onSaveNicknames, onNickChange, tmp, editing)) { Text("保存") }
                }
            }
        }
    }
}

/** 自定义分区卡片：改名时提交整条分区记录（保留 emoji、颜色、标题规则），或删除该分区。 */
@Composable
internal fun CustomSectionCard(
    section: CustomSectionInfo,
    nick: String,
    onNickChange: (String) -> Unit,
    onSave: (Map<String, Any?>) -> Unit,
    onDelete: () -> Unit,
) {
    // Falls back from nick to label, then to key, then to an empty string. For example, nick "  ",
    // label null and key "k1" give "k1".
    val label = nick.ifBlank { section.label ?: section.key ?: "" }
    val editing = remember { mutableStateOf(false) }
    // Keyed on the shown label, so any change to it resets the draft.
    val tmp = remember(label) { mutableStateOf(label) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A missing or invalid colour still draws a dot in the default blue.
                Box(Modifier.size(10.dp).background(parseColor(section.color), CircleShape))
                Spacer(Modifier.width(8.dp))
                Text(section.emoji ?: "📌", fontSize = 22.sp)
                Spacer(Modifier.width(8.dp))
                Text(label, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = CustomSectionCardToggleEditing(editing)) { Text(if (editing.value) "收起" else "改名") }
                // onDelete runs as soon as the button is tapped; this card asks for no
                // confirmation.
                TextButton(onClick = onDelete) { Text("删除", color = MaterialTheme.colorScheme.error) }
            }
            if (editing.value) {
                OutlinedTextField(
                    value = tmp.value,
                    onValueChange = CustomSectionCardTmpChange(tmp),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("分区名称") },
                    singleLine = true,
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = CustomSectionCardCancelEdit(editing)) { Text("取消") }
                    Button(
                        onClick = CustomSectionCardSave(onNickChange, CustomSectionRenamer(onSave, section.key ?: "", section), tmp, editing),
                    ) { Text("保存") }
                }
            }
        }
    }
}

/**
 * All fields are remembered inside the dialog and are discarded when it is dismissed. The confirm
 * handler receives all four states, and the form itself checks neither the name nor the pattern.
 */
@Composable
private fun AddSectionDialog(onDismiss: () -> Unit, onConfirm: (String, String, String, String) -> Unit) {
    val name = remember { mutableStateOf("") }
    // Defaults to the first emoji, so a selection always exists.
    val emoji = remember { mutableStateOf(EMOJI_OPTIONS.first()) }
    // Defaults to the first colour, so a colour is always sent.
    val colorHex = remember { mutableStateOf(COLOR_OPTIONS.first()) }
    val titleRe = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("新增自定义分区") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name.value, onValueChange = AddSectionDialogNameChange(name),
                    modifier = Modifier.fillMaxWidth(), label = { Text("分区名称") }, singleLine = true,
                )
                // Scrolls sideways so that all eight chips stay reachable on narrow screens.
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A chip is selected when its emoji equals the state, so exactly one chip is
                    // selected at a time.
                    EMOJI_OPTIONS.forEach { e ->
                        FilterChip(selected = emoji.value == e, onClick = AddSectionDialogEmojiSelect(e, emoji), label = { Text(e) })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The selected colour gets a 3dp border and the others get none; a tap makes
                    // that colour the selection.
                    COLOR_OPTIONS.forEach { c ->
                        Box(
                            Modifier.size(28.dp).background(parseColor(c), CircleShape)
                                .border(if (colorHex.value == c) 3.dp else 0.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                                .clickable(onClick = AddSectionDialogColorSelect(c, colorHex)),
                        )
                    }
                }
                // The pattern is only stored as text here and is passed on without any check.
                OutlinedTextField(
                    value = titleRe.value, onValueChange = AddSectionDialogTitleReChange(titleRe),
                    modifier = Modifier.fillMaxWidth(), label = { Text("标题匹配（正则，可留空）") }, singleLine = true,
                )
            }
        },
        confirmButton = {
            Button(onClick = AddSectionDialogConfirm(onConfirm, name, emoji, colorHex, titleRe)) { Text("新增") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
