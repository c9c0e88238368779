/*
 * Click handler that applies a color-only SpanStyle to the current selection through applyInline,
 * passing onApply along, and then closes the color panel by setting showColor to false.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange

/**
 * 颜色面板中选色后：对选区应用该颜色并关闭颜色面板。
 */
internal class RichTextToolbarApplyColor(
    private val text: String,
    private val styles: List<AnnotatedString.Range<SpanStyle>>,
    private val selection: TextRange,
    private val color: Color,
    private val onApply: (String, List<AnnotatedString.Range<SpanStyle>>, TextRange) -> Unit,
    private val showColor: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        applyInline(text, styles, selection, SpanStyle(color = color), onApply)
        // Text, styles and selection are the values captured when this handler was built, so only
        // the panel flag is read live.
        showColor.value = false
    }
}
