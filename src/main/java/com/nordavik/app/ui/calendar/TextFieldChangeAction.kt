/*
 * Handles edits from a TextFieldValue field while keeping the stored span ranges aligned with the
 * plain text. A text change is measured by the shared prefix length and the length difference,
 * which are passed to shiftStyles before the new text is stored; a selection-only change just
 * updates the selection.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.TextFieldValue

internal class TextFieldChangeAction(
    private val textState: MutableState<String>,
    private val stylesState: MutableState<List<AnnotatedString.Range<SpanStyle>>>,
    private val selectionState: androidx.compose.runtime.MutableState<androidx.compose.ui.text.TextRange>,
) : (TextFieldValue) -> Unit {
    override fun invoke(newTf: TextFieldValue) {
        val newText = newTf.annotatedString.text
        if (newText != textState.value) {
            // Styles after the first changed position move by the change in length
            val ss = textState.value.commonPrefixWith(newText).length
            val delta = newText.length - textState.value.length
            stylesState.value = shiftStyles(stylesState.value, ss, delta)
            textState.value = newText
            selectionState.value = newTf.selection
        } else {
            selectionState.value = newTf.selection
        }
    }
}
