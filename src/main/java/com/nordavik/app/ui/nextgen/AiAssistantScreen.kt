/*
 * Renders a chat-style assistant screen whose replies are built locally from a list of work items,
 * not from any remote service. All input paths converge on the local send function: the suggestion
 * chips, the three quick-action tiles and the text field's send button each pass it a string. send
 * appends the user's message, picks a reply by keyword, appends that reply and clears the input.
 * The message list and the input text are the only state, both held in remember inside
 * AiAssistantScreen; the private composables below receive values and callbacks and keep no state
 * of their own.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.nextgen.components.GlassSurface
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens
import com.nordavik.app.ui.nextgen.theme.WorkState
import com.nordavik.app.ui.nextgen.timeline.Category
import com.nordavik.app.ui.nextgen.timeline.TimelineDemoData
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

/**
 * Each entry is sent verbatim when its chip is tapped, so each one is written to contain the
 * keyword of a reply branch in send: 完成, 补, 日报 and 总结 respectively.
 */
internal val suggestionChips = listOf("今天完成了什么？", "帮我补一条工作", "生成今日日报", "总结本周节奏")

/**
 * AI 助理页：对话流 + 快捷入口 + 建议 Chip。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AiAssistantScreen(
    modifier: Modifier = Modifier,
    timelineItems: List<WorkCardItem> = TimelineDemoData.items(),
    // The backend's AI chat and the write-back of an answer as an item; without them the local replies answer.
    onAiPrompt: ((String, (String) -> Unit) -> Unit)? = null,
    onWriteback: ((String) -> Unit)? = null,
) {
    // Dark mode is inferred by comparing the theme background with the night colour; any other
    // background, including a custom dark one, is treated as light.
    val dark = MaterialTheme.colorScheme.background == NextGenColors.nightBg
    val inputState = remember { mutableStateOf("") }
    var input by inputState
    // The list is replaced with a new list on every change rather than mutated, so assigning it is
    // what triggers recomposition. It starts with exactly one greeting, which the chip section
    // relies on when it checks the message count.
    val messagesState = remember { mutableStateOf(listOf(AiMessage(Role.ASSISTANT, "我是你的 AI 助理 🧠\n可以直接问我今天的工作情况，或让我帮你补录工作、生成日报。"))) }
    var messages by messagesState

    val bgTop = if (dark) NextGenColors.nightBg else NextGenColors.bgTop
    val bgBottom = if (dark) NextGenColors.nightBgSoft else NextGenColors.bgBottom
    val titleColor = if (dark) NextGenColors.nightText else NextGenColors.textPrimary
    val subColor = if (dark) NextGenColors.nightMuted else NextGenColors.textSecondary

    // Sends through the shared send below, with the backend's AI when the host gives it.
    fun send(text: String) = send(timelineItems, messagesState, inputState, text, onAiPrompt)

    // The gradient runs top to bottom between two colours chosen by the dark flag. The header,
    // message list, quick actions and input bar are stacked in this column.
    Column(modifier = modifier.fillMaxSize().background(Brush.verticalGradient(listOf(bgTop, bgBottom)))) {
        // 顶部
        Column(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = NextGenDimens.pageMargin),
        ) {
            Spacer(modifier = Modifier.height(NextGenDimens.sp1))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the title column take the remaining width and pushes the status
                // pill to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("AI 助理", color = titleColor, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text("悬浮全局 · 随时对话", color = subColor, style = MaterialTheme.typography.bodySmall)
                }
                // 在线状态
                Row(
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(NextGenColors.doneColor.copy(alpha = 0.12f))
                        .padding(horizontal = NextGenDimens.sp2, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 6 dp dot drawn with a circular background, coloured to match the pill's
                    // tinted fill and label.
                    Box(modifier = Modifier.size(6.dp).background(NextGenColors.doneColor, CircleShape))
                    Spacer(modifier = Modifier.width(5.dp))
                    Text("在线", color = NextGenColors.doneColor, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium)
                }
            }
        }
        // The message list below takes weight(1f), so it fills the height left after the header,
        // the quick-action bar and the input bar.
        Spacer(modifier = Modifier.height(NextGenDimens.sp2))

        // 消息列表
        LazyColumn(
            modifier = Modifier.weight(1f).padding(horizontal = NextGenDimens.pageMargin),
            verticalArrangement = Arrangement.spacedBy(NextGenDimens.sp3),
        ) {
            // Items carry no keys, so rows are identified by position; this holds because messages
            // are only ever appended.
            items(messages) { msg ->
                val isUser = msg.role == Role.USER
                // User messages align to the end and assistant messages to the start. The avatar
                // is placed before the bubble for the assistant and after it for the user, so it
                // sits on the outer edge.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start) {
                    if (!isUser) {
                        Box(
                            modifier = Modifier.size(28.dp)
                                .clip(CircleShape)
                                .background(Brush.linearGradient(listOf(NextGenColors.primary, NextGenColors.primaryDeep))),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Default.SmartToy, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White) }
                        Spacer(modifier = Modifier.width(NextGenDimens.sp2))
                    }
                    // The bubble is capped at 300 dp wide so long replies wrap instead of spanning
                    // the row; it is measured last, so the 写入 button keeps its width on a narrow screen.
                    GlassSurface(
                        modifier = Modifier.weight(1f, fill = false).widthIn(max = 300.dp),
                        cornerRadius = NextGenDimens.radiusLg,
                        padding = NextGenDimens.sp2,
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            if (!isUser) {
                                Icon(Icons.Default.Lightbulb, contentDescription = null, modifier = Modifier.size(14.dp), tint = NextGenColors.primary)
                                Spacer(modifier = Modifier.width(6.dp))
                            }
                            Text(
                                text = msg.text,
                                color = if (dark) NextGenColors.nightText else NextGenColors.textPrimary,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    if (!isUser && onWriteback != null && msg !== messages.first()) {
                        TextButton(onClick = { onWriteback(msg.text) }) { Text("写入", style = MaterialTheme.typography.labelSmall) }
                    }
                    if (isUser) {
                        Spacer(modifier = Modifier.width(NextGenDimens.sp2))
                        Box(
                            modifier = Modifier.size(28.dp)
                                .clip(CircleShape)
                                .background(Color.White.copy(alpha = 0.3f)),
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White) }
                    }
                }
            }
            // 建议 Chip（仅首屏）
            item {
                // The chips appear only while the greeting is the sole message. The first send
                // adds two messages, so they disappear after any send.
                if (messages.size <= 1) {
                    Column {
                        Text("速问", color = subColor, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Tapping a chip calls send with the chip text itself, so the reply
                            // depends on which keyword that text contains.
                            suggestionChips.forEach { chip ->
                                SuggestionChip(text = chip, onClick = { send(chip) })
                            }
                        }
                    }
                }
            }
            // Trailing spacer so the last item does not sit flush against the quick-action bar.
            item { Spacer(modifier = Modifier.height(NextGenDimens.sp2)) }
        }

        // 快捷入口
        QuickActionBar(
            onQuick = { label ->
                when (label) {
                    "补录工作" -> send("帮我补一条工作")
                    "生成日报" -> send("生成今日日报")
                    "今日总结" -> send("今天完成了什么？")
                }
            },
            isDark = dark,
            titleColor = titleColor,
            subColor = subColor,
        )

        // 输入框
        InputBar(
            value = input,
            onValueChange = { input = it },
            onSend = { send(input) },
            isDark = dark,
        )
    }
}

// Shared by the screen and SuggestionRowsItem. A single call always adds two
// messages, the user's text and the reply, unless the trimmed text is empty.
internal fun send(
    timelineItems: List<WorkCardItem>,
    messagesState: MutableState<List<AiMessage>>,
    inputState: MutableState<String>,
    text: String,
    onAiPrompt: ((String, (String) -> Unit) -> Unit)? = null,
) {
    var messages by messagesState
    var input by inputState
    val trimmed = text.trim()
    // Blank or whitespace-only text returns before anything changes, so the input field keeps
    // its contents in that case.
    if (trimmed.isEmpty()) return
    messages = messages + AiMessage(Role.USER, trimmed)
    if (onAiPrompt != null) {
        onAiPrompt(trimmed) { r -> messages = messages + AiMessage(Role.ASSISTANT, r) }
        input = ""
        return
    }
    // Items are grouped by state here for the report and completion replies; the weekly
    // summary further down counts by category instead, so the two breakdowns can differ for
    // the same items.
    val done = timelineItems.filter { it.state == WorkState.DONE }
    val active = timelineItems.filter { it.state == WorkState.ACTIVE }
    val todo = timelineItems.filter { it.state == WorkState.TODO }
    // Branches are tested in order and the first keyword match wins. For example, "总结日报"
    // produces the report, because 日报 is checked before 总结, and "今天完成了什么？" reaches the
    // completion branch.
    val reply = when {
        trimmed.contains("日报") -> if (timelineItems.isEmpty()) "今天还没有工作项哦～" else buildString {
            append("已为你生成今日日报草稿：\n")
            done.forEach { append("✓ ${it.timeText} ${it.title}\n") }
            active.forEach { append("◐ ${it.timeText} ${it.title}（进行中）\n") }
            if (todo.isNotEmpty()) append("待办 ${todo.size} 项｜合计 ${timelineItems.size} 项\n")
            append("可在「我的 → 今日日报」查看。")
        }
        trimmed.contains("完成") -> {
            if (done.isEmpty()) "今天还没有已完成的工作项。"
            else buildString {
                append("今天已完成 ${done.size} 项：\n")
                done.forEach { append("✓ ${it.title}\n") }
                if (todo.isNotEmpty()) {
                    append("\n剩余待办 ${todo.size} 项：\n")
                    todo.forEach { append("· ${it.title}\n") }
                }
            }
        }
        // The four category counts add up to the total only if every item has one of these
        // four categories; done is counted by state, not category.
        trimmed.contains("总结") || trimmed.contains("本周") -> buildString {
            append("本周时间线共 ${timelineItems.size} 项：\n")
            append("· 公司 ${timelineItems.count { it.category == Category.WORK }} 项\n")
            append("· 个人 ${timelineItems.count { it.category == Category.PERSONAL }} 项\n")
            append("· 待办 ${timelineItems.count { it.category == Category.TODO }} 项\n")
            append("· 日程 ${timelineItems.count { it.category == Category.SCHEDULE }} 项\n")
            append("完成 ${done.size} 项。")
        }
        // Only a text reply is produced here; nothing in this function inserts an item into
        // timelineItems.
        trimmed.contains("补") -> "可以，把内容发给我（如「下午2点 开例会 备注」），我会自动结构化并插入时间线。"
        else -> "收到 ✅ 当前时间线 ${timelineItems.size} 项：\n" + timelineItems.joinToString("\n") { "· ${it.timeText} ${it.title}" }
    }
    // This reads messages again after the user message was appended above, so the order is
    // always user message, then reply.
    messages = messages + AiMessage(Role.ASSISTANT, reply)
    // The input is cleared even when the text came from a chip or quick action rather than the
    // field.
    input = ""
}

/**
 * Pill-shaped clickable label with vertical padding only, so its width follows the text. Clicks go
 * straight to onClick.
 */
@Composable
internal fun SuggestionChip(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier.clip(RoundedCornerShape(50))
            .background(NextGenColors.primary.copy(alpha = 0.10f))
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = NextGenColors.primary, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Row of three equal tiles that report the tapped tile's label through onQuick. The caller maps
 * each label to a message by exact string match.
 */
@Composable
private fun QuickActionBar(
    onQuick: (String) -> Unit,
    isDark: Boolean,
    titleColor: Color,
    subColor: Color,
) {
    // The labels here must match the strings in the caller's when block exactly; a label with no
    // match makes its tile do nothing when tapped.
    val actions = listOf(
        QuickAction("补录工作", "语音/图文", Icons.Default.EditNote),
        QuickAction("生成日报", "一键汇总", Icons.Default.Description),
        QuickAction("今日总结", "问问 AI", Icons.Default.Lightbulb),
    )
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = NextGenDimens.pageMargin, vertical = NextGenDimens.sp2),
        horizontalArrangement = Arrangement.spacedBy(NextGenDimens.sp2),
    ) {
        // Each tile's Box takes weight(1f), so the three tiles split the row width equally
        // regardless of their text length.
        actions.forEach { qa ->
            Box(modifier = Modifier.weight(1f)) {
                // The clickable modifier sits on the surface, so the whole tile, not just the icon
                // or text, triggers the action.
                GlassSurface(
                    modifier = Modifier.fillMaxWidth().clickable { onQuick(qa.label) },
                    cornerRadius = NextGenDimens.radiusLg,
                    padding = 8.dp,
                ) {
                    Column(
                        modifier = Modifier.padding(vertical = NextGenDimens.sp2, horizontal = NextGenDimens.sp2),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(qa.icon, contentDescription = qa.label, modifier = Modifier.size(20.dp), tint = NextGenColors.primary)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(qa.label, color = titleColor, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                        Text(qa.desc, color = subColor, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Pill-shaped single-line text field with a round send button. It holds no text itself: value and
 * onValueChange come from the caller, and the button calls onSend.
 */
@Composable
private fun InputBar(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    isDark: Boolean,
) {
    // The container, border and text colours switch together on isDark, so the field stays
    // readable against either background.
    val containerColor = if (isDark) NextGenColors.nightCard else Color.White.copy(alpha = 0.9f)
    val borderColor = if (isDark) NextGenColors.nightBorder else NextGenColors.glassBorder
    val textColor = if (isDark) NextGenColors.nightText else NextGenColors.textPrimary
    Row(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = NextGenDimens.pageMargin, vertical = NextGenDimens.sp2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This Box draws the pill shape, fill and 1 dp border. weight(1f) gives it the width the
        // send button does not use.
        Box(
            modifier = Modifier.weight(1f)
                .height(46.dp)
                .clip(RoundedCornerShape(50))
                .background(containerColor)
                .border(1.dp, borderColor, RoundedCornerShape(50)),
        ) {
            // Container and indicator colours are set to transparent so the surrounding Box alone
            // supplies the pill look. Sending is wired only to the button, not to a keyboard
            // action.
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxSize().padding(horizontal = NextGenDimens.sp3),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = textColor),
                placeholder = {
                    Text(
                        "问点什么，或让我补录工作…",
                        color = (if (isDark) NextGenColors.nightMuted else NextGenColors.textSecondary).copy(alpha = 0.6f),
                    )
                },
                maxLines = 1,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    cursorColor = NextGenColors.primary,
                ),
            )
        }
        // Fixed gap between the text pill and the send button.
        Spacer(modifier = Modifier.width(NextGenDimens.sp2))
        // Tapping the button calls onSend, which the caller routes to send with the current input.
        // An empty or blank value therefore adds nothing to the conversation.
        Box(
            modifier = Modifier.size(46.dp)
                .clip(CircleShape)
                .background(Brush.horizontalGradient(listOf(NextGenColors.primary, NextGenColors.primaryDeep)))
                .clickable { onSend() },
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送", modifier = Modifier.size(20.dp), tint = Color.White) }
    }
}
