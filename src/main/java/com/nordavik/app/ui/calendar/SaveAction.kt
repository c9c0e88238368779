/*
 * Save action that converts the current plain text and its span-style ranges with
 * annotatedToMarkdown and hands the resulting string to the onSave callback.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

internal class SaveAction(
    private val textState: MutableState<String>,
    private val stylesState: MutableState<List<AnnotatedString.Range<SpanStyle>>>,
    private val onSave: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSave(annotatedToMarkdown(textState.value, stylesState.value))
    }
}
