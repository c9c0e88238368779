package com.nordavik.app.ui.calendar

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

/** 编辑器状态 — 文本 + 格式 */
internal data class EditorState(
    val text: String,
    val styles: List<AnnotatedString.Range<SpanStyle>>
)
