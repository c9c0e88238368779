/*
 * Applies an edit whose styles are already worked out by writing the text, span ranges and
 * selection straight into the three shared states, unlike TextFieldChangeAction, which shifts the
 * existing ranges itself.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle

internal class StyledTextChangeAction(
    private val textState: MutableState<String>,
    private val stylesState: MutableState<List<AnnotatedString.Range<SpanStyle>>>,
    private val selectionState: androidx.compose.runtime.MutableState<androidx.compose.ui.text.TextRange>,
) : (String, List<AnnotatedString.Range<SpanStyle>>, androidx.compose.ui.text.TextRange) -> Unit {
    override fun invoke(
        newText: String,
        newStyles: List<AnnotatedString.Range<SpanStyle>>,
        newSelection: androidx.compose.ui.text.TextRange,
    ) {
        // Text is written before the styles that index into it.
        textState.value = newText
        stylesState.value = newStyles
        selectionState.value = newSelection
    }
}
