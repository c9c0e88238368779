/*
 * Edits a note in a dialog that reads and writes a small Markdown dialect: # to ### headings,
 * **bold**, *italic*, ~~strike~~, [[c:RRGGBB]]…[[/c]] colour and backslash escapes. The text is
 * parsed once into plain text plus SpanStyle ranges. Those two values, the selection and the IME
 * composing range are the only editor state. Every edit path (typing, toolbar formatting, image
 * insertion) computes new text and spans together and keeps span offsets aligned through
 * shiftStyles. Save turns the current text and spans back into Markdown with annotatedToMarkdown.
 */
package com.nordavik.app.ui.calendar

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * 富文本编辑对话框：以 Markdown 读入与保存。
 *
 * 底部工具栏：一级/二级/三级标题 / 编号列表 / 加粗 / 删除线 / 斜体 / 字体颜色 / 插入图片，
 * 均在原地应用到光标所在位置或选区。
 */
@Composable
fun RichEditorDialog(
    initialMarkdown: String,
    onDismiss: () -> Unit,
    onSave: (markdown: String) -> Unit,
) {
    // Parsed only on first composition, so later changes to initialMarkdown are ignored while the
    // dialog stays shown; the parsed text and styles only seed the state below.
    val initial = remember { markdownParseToState(initialMarkdown) }
    var text by remember { mutableStateOf(initial.text) }
    var spans by remember { mutableStateOf(initial.styles) }
    // Caret starts at offset 0; a null composition means no IME composing range is active.
    var selection by remember { mutableStateOf(TextRange(0)) }
    var composition by remember { mutableStateOf<TextRange?>(null) }
    val scrollState = rememberScrollState()

    // ── 图片上传 ──
    val context = LocalContext.current
    // Both flags are written only through the callbacks handed to uploadImage; uploading changes
    // the image button and blocks a new pick, and uploadError is shown under the editor.
    var uploading by remember { mutableStateOf(false) }
    var uploadError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    /** 将图片以 ![alt](url) 形式插入正文光标处，并平移其后的样式 */
    val insertImage: (String, String) -> Unit = remember {
        { url, alt ->
            val tag = "![" + alt + "](" + url + ")"
            // The delegated state variables are read at call time, so the remembered lambda sees
            // the current text and caret; the caret is clamped in case it lies past the end.
            val pos = selection.start.coerceIn(0, text.length)
            val before = text.substring(0, pos)
            val after = text.substring(pos)
            // 平移后续样式
            val newSpans = shiftStyles(spans, pos, tag.length)
            // Spans are shifted against the old offsets before the text changes. Example: caret 5
            // and a 20-character tag move every span starting at 5 or later right by 20, and the
            // caret lands at 25.
            text = before + tag + after
            spans = newSpans
            selection = TextRange(pos + tag.length)
            composition = null
        }
    }

    // GetContent hands back null when the picker is cancelled, and then nothing is uploaded.
    val imagePickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // The upload runs in the composition's coroutine scope, so it is cancelled if the
            // dialog leaves composition.
            scope.launch {
                uploadImage(context, uri, insertImage, { uploading = it }, { uploadError = it })
            }
        }
    }

    // Rebuilt only when text or spans change; the visual transformation draws this string with
    // identity offsets, so styles must cover exactly the field's plain text.
    val displayAnn = remember(text, spans) {
        AnnotatedString(text, spans)
    }

    // Outside taps do not close the dialog; the back press still calls onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnClickOutside = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Takes 95% of the width and 90% of the height; imePadding keeps the content above the
        // on-screen keyboard.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .fillMaxHeight(0.9f)
                .imePadding(),
            shape = RoundedCornerShape(16.dp),
            shadowElevation = 8.dp,
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // ── Header ──
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "写实笔记",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                    // Saving only reports the Markdown; this dialog does not call onDismiss
                    // itself, so closing is up to the caller.
                    TextButton(onClick = { onSave(annotatedToMarkdown(text, spans)) }) { Text("保存") }
                    TextButton(onClick = onDismiss) { Text("取消") }
                }

                // ── Editor area ──
                HorizontalDivider()

                    // weight(1f) gives the editor all height the header, error text and toolbar
                    // leave over, and the whole surface scrolls.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(scrollState)
                            .padding(4.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.2f),
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                        ) {
                            // The hint is drawn in the same Box beneath the field and disappears
                            // once any character exists.
                            if (text.isEmpty()) {
                                Text(
                                    "开始记录今天的工作...",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                            // The field holds no text or style state of its own. Every edit passes
                            // through onValueChange, so spans must be shifted there before text is
                            // replaced. Otherwise their offsets point at the wrong characters. The
                            // value holds the plain text and the input method's composing range, and
                            // the styles are drawn through the visual transformation, so composing
                            // input is not committed early.
                            BasicTextField(
                                value = TextFieldValue(text, selection, composition),
                                onValueChange = { tfv ->
                                    val delta = tfv.text.length - text.length
                                    // 文本增删后同步平移已有样式
                                    val editPos = if (delta > 0) tfv.selection.start - delta else tfv.selection.start
                                    spans = shiftStyles(spans, editPos.coerceAtLeast(0), delta)
                                    text = tfv.text
                                    selection = tfv.selection
                                    composition = tfv.composition
                                },
                                textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                                visualTransformation = { TransformedText(displayAnn, OffsetMapping.Identity) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }

                    // Shown only after uploadImage reports an error through its callback.
                    uploadError?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // ── 底部格式化按钮 ──
                    RichTextToolbar(
                        text, spans, selection,
                        uploading = uploading,
                        onInsertImage = { imagePickerLauncher.launch("image/*") },
                    ) { n, s, sel ->
                        text = n
                        // Toolbar actions return the complete new text, spans and caret, which
                        // replace the current state together.
                        spans = s
                        selection = sel
                        // The composing range is dropped, because after a toolbar change its
                        // offsets could point into altered text.
                        composition = null
                    }
            }
        }
    }
}

/**
 * 平移所有 SpanStyle.start/end 位置，用于文本插入/删除后同步。
 * [editPos] 编辑发生位置，[delta] 正=插入，负=删除。
 */
internal fun shiftStyles(
    styles: List<AnnotatedString.Range<SpanStyle>>,
    editPos: Int,
    delta: Int,
): List<AnnotatedString.Range<SpanStyle>> {
    // A zero delta returns the same list object; otherwise a new list is built.
    if (delta == 0) return styles
    val result = mutableListOf<AnnotatedString.Range<SpanStyle>>()
    for (span in styles) {
        var s = span.start
        var e = span.end
        // Insertion at editPos: a span starting at editPos moves right, and a span ending exactly
        // at editPos does not grow. Example, inserting 3: span [2,5) at 2 becomes [5,8), at 5
        // stays [2,5), at 3 becomes [2,8).
        if (delta > 0) {
            // 插入：编辑位置 >= editPos 的 span 整体后移
            if (s >= editPos) s += delta
            if (e > editPos) e += delta
        } else {
            // 删除：编辑位置 >= editPos 的 span 位置收缩
            val endPos = editPos - delta
            if (s >= endPos) s += delta
            else if (s >= editPos) s = editPos
            if (e <= endPos) {
                if (e > editPos) e = editPos
            } else {
                e += delta
            }
        }
        // Spans reduced to zero length are removed, so deleting all styled text removes its style.
        if (e > s) {
            result.add(AnnotatedString.Range(span.item, s, e.coerceAtLeast(s + 1)))
        }
    }
    return result
}

// ═══════════════════════════════════════════
// 底部工具栏（两行）
// ═══════════════════════════════════════════

@Composable
internal fun RichTextToolbar(
    text: String,
    styles: List<AnnotatedString.Range<SpanStyle>>,
    selection: TextRange,
    uploading: Boolean = false,
    onInsertImage: () -> Unit = {},
    onApply: (String, List<AnnotatedString.Range<SpanStyle>>, TextRange) -> Unit,
) {
    // Open state of the colour list, kept only inside the toolbar.
    var showColorPicker by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        // ── 第一行 ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
        // Heading sizes 22, 19 and 16 sp match what the parser creates and the thresholds
        // annotatedToMarkdown uses to write # levels.
        ToolbarAction("H1", "一级标题") {
            applyHeading(text, styles, selection, 22f, onApply)
        }
        ToolbarAction("H2", "二级标题") {
            applyHeading(text, styles, selection, 19f, onApply)
        }
        ToolbarAction("H3", "三级标题") {
            applyHeading(text, styles, selection, 16f, onApply)
        }
        // Numbers or renumbers the caret's line; see applyNumberedList.
        ToolbarAction("①", "编号列表") {
            applyNumberedList(text, styles, selection, onApply)
        }
        // The bold and italic flags only style the button label, not the text.
        ToolbarAction("Ｂ", "加粗", bold = true) {
            applyInline(text, styles, selection, SpanStyle(fontWeight = FontWeight.Bold), onApply)
        }
        ToolbarAction("S", "删除线", bold = true) {
            applyInline(text, styles, selection, SpanStyle(textDecoration = TextDecoration.LineThrough), onApply)
        }
    }

    Spacer(modifier = Modifier.height(8.dp))

    // ── 第二行 ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
        ToolbarAction("Ｉ", "斜体", italic = true) {
            applyInline(text, styles, selection, SpanStyle(fontStyle = FontStyle.Italic), onApply)
        }
        // 颜色按钮 + 下拉
        Box(contentAlignment = Alignment.TopStart) {
            // The same button both opens and closes the list.
            ToolbarAction("🎨", "字体颜色") { showColorPicker = !showColorPicker }
            if (showColorPicker) {
                // The list is drawn inside the Box offset 50 dp down, so it overlaps the toolbar
                // area rather than taking layout space.
                Surface(
                    modifier = Modifier.offset(y = 50.dp).width(IntrinsicSize.Min),
                    shape = RoundedCornerShape(12.dp),
                    shadowElevation = 6.dp,
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text("选择字体颜色", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                        Spacer(modifier = Modifier.height(8.dp))
                        val colors = listOf(
                            0xFF000000 to "黑色",
                            0xFFE53935 to "红色",
                            0xFF1E88E5 to "蓝色",
                            0xFF43A047 to "绿色",
                            0xFFFB8C00 to "橙色",
                            0xFF8E24AA to "紫色",
                        )
                        // Each entry is a 32-bit ARGB value turned into a Color, paired with its
                        // display name.
                        for ((av, name) in colors) {
                            val c = Color(av)
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .clickable {
                                        // Applies the colour to the selection, or to the character
                                        // at the caret, and closes the list.
                                        applyInline(text, styles, selection, SpanStyle(color = c), onApply)
                                        showColorPicker = false
                                    }
                                    .padding(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(30.dp)
                                        .background(c, RoundedCornerShape(15.dp)),
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                Text(name, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }

        // ── 图片插入 ──
        ToolbarAction(if (uploading) "\u23F3" else "\uD83D\uDCF7", if (uploading) "上传中…" else "插入图片") {
            // Clicks do nothing while an upload is running, so only one pick is active at a time.
            if (!uploading) onInsertImage()
        }
    }
    }
}

/**
 * Shared 44 dp toolbar button; bold and italic change only how its label is drawn.
 */
@Composable
private fun ToolbarAction(
    label: String,
    desc: String,
    bold: Boolean = false,
    italic: Boolean = false,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(8.dp)
    Surface(
        onClick = onClick,
        modifier = Modifier.height(44.dp),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            val textStyle = MaterialTheme.typography.bodySmall.copy(
                fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium,
            )
            // Labels that carry bold or italic use 15 sp so the style shows; the rest use 12 sp.
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = if (bold || italic) 15.sp else 12.sp,
                style = textStyle,
            )
        }
    }
}

// ═══════════════════════════════════════════
// 格式化逻辑
// ═══════════════════════════════════════════

/** 合并样式：范围有效时丢弃空的或越界的旧样式，并追加新样式 */
private fun mergeStyles(
    styles: List<AnnotatedString.Range<SpanStyle>>,
    textLen: Int,
    range: IntRange,
    newStyle: SpanStyle,
): List<AnnotatedString.Range<SpanStyle>> {
    // range is inclusive. An empty, negative or out-of-text range returns the styles unchanged,
    // with no cleanup.
    if (range.first < 0 || range.last >= textLen || range.last < range.first) return styles
    // Existing spans that overlap the range are kept, so the new style is added beside them rather
    // than replacing them.
    val kept = styles.filter { it.start < it.end && it.end <= textLen }
    // Converts the inclusive IntRange to an exclusive end, e.g. 4..6 becomes [4,7).
    return kept + AnnotatedString.Range(newStyle, range.first, range.last + 1)
}

/** 行内格式：加粗/斜体/删除线/字体颜色 */
internal fun applyInline(
    text: String, styles: List<AnnotatedString.Range<SpanStyle>>, selection: TextRange,
    style: SpanStyle, onApply: (String, List<AnnotatedString.Range<SpanStyle>>, TextRange) -> Unit,
) {
    // Formatting an empty text has no target character.
    if (text.isEmpty()) return
    val s = selection.start
    val e = selection.end
    // With no selection the style covers one character at the caret. Caret 4 in a 10-character
    // text gives 4 until 5.
    val end = if (e <= s) (s + 1).coerceAtMost(text.length) else e
    val range = s until end
    // A caret at the very end gives an empty range, so nothing is styled.
    if (range.last < range.first) return
    val newSpans = mergeStyles(styles, text.length, range, style)
    // The caret moves just past the styled range and the selection collapses.
    onApply(text, newSpans, TextRange(range.last + 1))
}

/** 应用标题级别（H1/H2/H3） */
private fun applyHeading(
    text: String, styles: List<AnnotatedString.Range<SpanStyle>>, selection: TextRange,
    fontSizeSp: Float, onApply: (String, List<AnnotatedString.Range<SpanStyle>>, TextRange) -> Unit,
) {
    if (text.isEmpty()) return
    // The line is found around selection.start. In "ab\ncd" with caret 4, the line spans offsets 3
    // to 5; at caret 0 the search from -1 finds nothing, so the line starts at 0.
    val pos = selection.start
    // 找到光标所在行的范围
    val lineStart = text.lastIndexOf('\n', pos - 1).let { if (it < 0) 0 else it + 1 }
    val lineEnd = text.indexOf('\n', pos).let { if (it < 0) text.length else it }
    // An empty line has nothing to style, so heading is a no-op there.
    if (lineEnd <= lineStart) return
    val range = lineStart until lineEnd
    val newStyle = SpanStyle(fontSize = fontSizeSp.sp, fontWeight = FontWeight.Bold)
    val newSpans = mergeStyles(styles, text.length, range, newStyle)
    // 光标不移动
    onApply(text, newSpans, TextRange(pos))
}

/** 应用编号列表（新行 自动递增序号） */
private fun applyNumberedList(
    text: String, styles: List<AnnotatedString.Range<SpanStyle>>, selection: TextRange,
    onApply: (String, List<AnnotatedString.Range<SpanStyle>>, TextRange) -> Unit,
) {
    // Needs text, because the line search and the prefix logic assume at least one character.
    if (text.isEmpty()) return
    val pos = selection.start
    // 找到光标所在行范围
    val ls = text.lastIndexOf('\n', pos - 1).let { if (it < 0) 0 else it + 1 }
    // Same line boundaries as in applyHeading; le is the newline index or the text length.
    val le = text.indexOf('\n', pos).let { if (it < 0) text.length else it }
    val curLine = text.substring(ls, le)

    // 情况 A: 当前行已有编号 — 对连续编号行一次性排列
    val curMatch = Regex("^(\\d+)\\.\\s*(.*)$").find(curLine)
    // Case A: the caret line already has a number. "12.foo" gives startNum 12 and body "foo", with
    // no space needed after the dot.
    if (curMatch != null) {
        val startNum = curMatch.groupValues[1].toInt()
        // 扫描连续编号行
        val items = mutableListOf<Pair<String, String>>() // (prefix, body)
        items.add("${startNum}" to curMatch.groupValues[2])
        // Scanning starts at the current line's end and moves one line at a time; the first line
        // without a number ends the block.
        var scanStart = le
        while (scanStart < text.length) {
            val nextLs = if (text[scanStart] == '\n') scanStart + 1 else scanStart
            if (nextLs >= text.length) break
            val nextLe = text.indexOf('\n', nextLs).let { if (it < 0) text.length else it }
            if (nextLs > nextLe) break
            val nextLine = text.substring(nextLs, nextLe)
            val nm = Regex("^(\\d+)\\.\\s*(.*)$").find(nextLine) ?: break
            items.add("${nm.groupValues[1].toInt()}" to nm.groupValues[2])
            scanStart = nextLe
            if (nextLe >= text.length) break
        }

        // Several numbered lines in a row are renumbered from startNum, e.g. "3. a", "7. b"
        // becomes "3. a", "4. b".
        if (items.size > 1) {
            // 多个编号行：从当前行编号起依次重排
            var sb = StringBuilder(text)
            var newStyles = styles
            // offset always points at the start of the line being rewritten in the changing
            // builder, so earlier prefix changes are already counted.
            var offset = ls
            for ((idx, item) in items.withIndex()) {
                val newPrefix = "${startNum + idx}"
                // 找到这一行的编号开始位置
                val lineStL = offset
                val oldCont = sb.substring(lineStL)
                val oldM = Regex("^(\\d+)\\.\\s*").find(oldCont)
                if (oldM != null) {
                    // The matched prefix includes the following whitespace, so "5.foo" is
                    // rewritten as "5. foo", which changes the length by one.
                    val numLen = oldM.groupValues[0].length
                    sb.replace(lineStL, lineStL + numLen, "$newPrefix. ")
                    // Styles after the number move by the change in prefix length.
                    newStyles = shiftStyles(newStyles, lineStL + 1, "$newPrefix. ".length - numLen)
                }
                // 移到下一行
                offset = sb.indexOf('\n', lineStL).let { if (it < 0) sb.length else it + 1 }
            }
            val resultText = sb.toString()
            // The caret sits right after the first line's "N. " prefix, e.g. startNum 3 puts it at
            // ls + 3.
            val newCursor = ls + ("${startNum}".length + 2) // 移到当前行第一个编号后
            onApply(resultText, newStyles, TextRange(newCursor))
            return
        } else {
            // 单行已有编号：递增
            val nextNum = startNum + 1
            // A single numbered line gets the next number instead, e.g. "3.foo" becomes "4. foo".
            val newText = text.substring(0, ls) + "$nextNum. " + curMatch.groupValues[2] +
                text.substring(le)
            // delta is the new prefix length minus the old one: "4. " (3) minus "3." (2) gives 1,
            // and styles after the line start move by that.
            val delta = "$nextNum. ".length - (curLine.length - curMatch.groupValues[2].length)
            onApply(newText, shiftStyles(styles, ls + 1, delta), TextRange(ls + ("$nextNum".length + 2)))
            return
        }
    }

    // 情况 B: 当前行无编号，查看上一行编号
    val prevLs = text.lastIndexOf('\n', ls - 1).let { if (it < 0) 0 else it + 1 }
    val prevLine = if (ls > 0) text.substring(prevLs, ls) else ""
    val prevMatch = Regex("^(\\d+)\\.").find(prevLine)
    // A new item continues from the previous line's number, or is 1 when that line is not
    // numbered. Example: a previous line "2. a" inserts "3. ". Styles from the line start on move
    // right by the inserted prefix.
    val nextNum = ((prevMatch?.groupValues?.get(1)?.toInt() ?: 0) + 1).toString()
    val newText = text.substring(0, ls) + nextNum + ". " + text.substring(ls)
    // The caret is placed right after the inserted "N. " prefix.
    val newCursor = ls + nextNum.length + 2
    onApply(newText, shiftStyles(styles, ls, nextNum.length + 2), TextRange(newCursor))
}

/**
 * Splits the Markdown into lines and rebuilds plain text in sb, recording a span for each heading
 * or inline marker at the offsets it has in the plain text.
 */
private fun markdownParseToState(md: String): EditorState {
    // Windows line ends are normalized first, so a stray \r does not end up in the text.
    val lines = md.replace("\r\n", "\n").split("\n")
    val sb = StringBuilder()
    val spans = mutableListOf<AnnotatedString.Range<SpanStyle>>()

    for ((i, raw) in lines.withIndex()) {
        // Trailing whitespace is dropped from every line before parsing.
        val line = raw.trimEnd()
        // The newline between lines is plain text and never part of any span.
        if (i > 0) sb.append('\n')
        when {
            // A heading line has its prefix removed and one bold sized span over the rest; its
            // text is not parsed for inline markers.
            line.startsWith("### ") -> {
                val s = sb.length; sb.append(line.removePrefix("### ")); spans.add(AnnotatedString.Range(SpanStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold), s, sb.length))
            }
            line.startsWith("## ") -> {
                val s = sb.length; sb.append(line.removePrefix("## ")); spans.add(AnnotatedString.Range(SpanStyle(fontSize = 19.sp, fontWeight = FontWeight.Bold), s, sb.length))
            }
            line.startsWith("# ") -> {
                val s = sb.length; sb.append(line.removePrefix("# ")); spans.add(AnnotatedString.Range(SpanStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold), s, sb.length))
            }
            else -> parseInline(line, sb, spans)
        }
    }
    return EditorState(sb.toString(), spans)
}

/**
 * Walks one line left to right, copying plain characters into sb and turning each closed marker
 * pair into a span over the inner text; the inner text is copied as is, so markers do not nest.
 */
private fun parseInline(line: String, sb: StringBuilder, spans: MutableList<AnnotatedString.Range<SpanStyle>>) {
    var idx = 0
    while (idx < line.length) {
        when {
            // Example: "a**b**c" appends "abc" with a bold span over "b".
            line.substring(idx).startsWith("**") -> {
                val end = line.indexOf("**", idx + 2)
                if (end > 0) {
                    val s = sb.length; sb.append(line.substring(idx + 2, end))
                    spans.add(AnnotatedString.Range(SpanStyle(fontWeight = FontWeight.Bold), s, sb.length))
                    idx = end + 2
                } else { sb.append(line.substring(idx)); break }
            }
            line.substring(idx).startsWith("*") && !line.substring(idx).startsWith("**") -> {
                val end = line.indexOf("*", idx + 1)
                if (end > 0) {
                    val s = sb.length; sb.append(line.substring(idx + 1, end))
                    spans.add(AnnotatedString.Range(SpanStyle(fontStyle = FontStyle.Italic), s, sb.length))
                    idx = end + 1
                } else { sb.append(line.substring(idx)); break }
            }
            // Form [[c:HEX]]text[[/c]]; an empty HEX or a missing closing tag is treated as
            // literal text.
            line.substring(idx).startsWith("[[c:") -> {
                val endTag = line.indexOf("]]", idx)
                if (endTag > idx + 4) {
                    val hex = line.substring(idx + 4, endTag)
                    val closeIdx = line.indexOf("[[/c]]", endTag)
                    if (closeIdx > endTag) {
                        var color = Color(0xFF000000)
                        // parseColor throws on an unknown format, and then the text keeps the
                        // black default.
                        try { color = Color(android.graphics.Color.parseColor("#$hex")) } catch (_: Exception) {}
                        val s = sb.length; sb.append(line.substring(endTag + 2, closeIdx))
                        spans.add(AnnotatedString.Range(SpanStyle(color = color), s, sb.length))
                        // Skips past the six-character closing tag "[[/c]]".
                        idx = closeIdx + 6
                    } else { sb.append(line.substring(idx)); break }
                } else { sb.append(line.substring(idx)); break }
            }
            line.substring(idx).startsWith("~~") -> {
                val end = line.indexOf("~~", idx + 2)
                if (end > 0) {
                    val s = sb.length; sb.append(line.substring(idx + 2, end))
                    spans.add(AnnotatedString.Range(SpanStyle(textDecoration = TextDecoration.LineThrough), s, sb.length))
                    idx = end + 2
                } else { sb.append(line.substring(idx)); break }
            }
            // A backslash before '*' or '~' keeps that character as text.
            line.substring(idx).startsWith("\\*") || line.substring(idx).startsWith("\\~") -> { sb.append(line[idx + 1]); idx += 2 }
            else -> { sb.append(line[idx]); idx++ }
        }
    }
}

/**
 * Rebuilds Markdown one line at a time: a heading prefix if the line's first character carries a
 * large bold size, otherwise inline markers for runs of same-styled characters.
 */
fun annotatedToMarkdown(text: String, spans: List<AnnotatedString.Range<SpanStyle>>): String {
    val sb = StringBuilder()
    val lines = text.split("\n")
    var pos = 0
    for ((i, line) in lines.withIndex()) {
        if (i > 0) sb.append("\n")
        val lineStart = pos
        // pos advances by the line length plus its newline, so lineStart matches offsets in the
        // full text.
        pos += line.length + 1
        if (line.isEmpty()) { sb.append(""); continue }
        // The heading level comes from the last span with a font size that covers the line's first
        // character, the one the editor shows. Without one the line goes through the inline path.
        val lineSpan = spans.lastOrNull { it.start <= lineStart && it.end > lineStart && it.item.fontSize.isSpecified }
        val fontSize = lineSpan?.item?.fontSize?.value ?: 0f
        val isBold = lineSpan?.item?.fontWeight == FontWeight.Bold
        val skipInline = when {
            // Thresholds sit below the sizes used for headings (22, 19, 16 sp), so each size maps
            // to its level; a size that is not bold is not a heading.
            fontSize >= 21f && isBold -> { sb.append("# "); true }
            fontSize >= 18f && isBold -> { sb.append("## "); true }
            fontSize >= 15f && isBold -> { sb.append("### "); true }
            else -> false
        }
        // A heading line is written without inline markers, so any bold or colour inside it is not
        // saved.
        appendLineInline(text, spans, lineStart, line.length, sb, skipInline)
    }
    return sb.toString()
}

private fun appendLineInline(
    text: String, spans: List<AnnotatedString.Range<SpanStyle>>,
    lineStart: Int, lineLen: Int, sb: StringBuilder, skipAll: Boolean = false,
) {
    // Heading text is written unescaped.
    if (skipAll) {
        // 标题行：原样输出，不加任何行内标记
        val s = text.substring(lineStart, lineStart + lineLen)
        sb.append(s)
        return
    }
    var j = 0
    // Each pass writes one run: j is its start and k grows until bold, colour, strike-through or
    // italic changes.
    while (j < lineLen) {
        val pos = lineStart + j
        val relevant = spans.filter { it.start <= pos && it.end > pos }
        val isBold = relevant.any { it.item.fontWeight == FontWeight.Bold }
        // Only the first coloured span covering a character counts, so overlapping colours give
        // the earlier one in the list.
        val color = relevant.firstOrNull { it.item.color != Color.Unspecified }?.item?.color
        val hasStrike = relevant.any { it.item.textDecoration == TextDecoration.LineThrough }
        val isItalic = relevant.any { it.item.fontStyle == FontStyle.Italic }
        // Find how many chars share the same inline style
        var k = j + 1
        while (k < lineLen) {
            val nextPos = lineStart + k
            val nextSpans = spans.filter { it.start <= nextPos && it.end > nextPos }
            val nextBold = nextSpans.any { it.item.fontWeight == FontWeight.Bold }
            val nextColor = nextSpans.firstOrNull { it.item.color != Color.Unspecified }?.item?.color
            val nextStrike = nextSpans.any { it.item.textDecoration == TextDecoration.LineThrough }
            val nextItalic = nextSpans.any { it.item.fontStyle == FontStyle.Italic }
            if (nextBold != isBold || nextColor != color || nextStrike != hasStrike || nextItalic != isItalic) break
            k++
        }
        val chunk = text.substring(lineStart + j, lineStart + k)
        // Each run gets at most one marker, in the order bold, colour, strike-through, italic. A
        // run that is both bold and italic is saved as bold only. In plain runs '*' and "~~" are
        // escaped with a backslash, so they are not read back as markers.
        when {
            isBold -> sb.append("**").append(chunk).append("**")
            color != null -> sb.append("[[c:").append(color.toArgbHex()).append("]]").append(chunk).append("[[/c]]")
            hasStrike -> sb.append("~~").append(chunk).append("~~")
            isItalic -> sb.append("*").append(chunk).append("*")
            else -> sb.append(chunk.replace("*", "\\*").replace("~~", "\\~\\~"))
        }
        j = k
    }
}

/**
 * Gives six hex digits of red, green and blue, with alpha dropped; red 1.0, green 0 and blue 0
 * gives "FF0000", the form the [[c:…]] parser reads back.
 */
private fun Color.toArgbHex(): String {
    val r = (red * 255).toInt()
    val g = (green * 255).toInt()
    val b = (blue * 255).toInt()
    return "%06X".format(android.graphics.Color.argb(0xFF, r, g, b) and 0xFFFFFF)
}
