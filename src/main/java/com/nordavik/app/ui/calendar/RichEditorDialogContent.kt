/*
 * Lays out a full-size Compose editor panel: a header with a title, a cancel button and a save
 * button, then a formatting toolbar, an optional upload error line and a styled text field that
 * fills the remaining height. The MutableState holders for the text, span styles, selection,
 * upload flag and upload error belong to the caller. The toolbar and the field both write back
 * into those holders, so recomposition reflects each change. The field displays displayAnn rather
 * than textState, so edits only appear styled once an instance with a rebuilt displayAnn is
 * composed.
 */
package com.nordavik.app.ui.calendar

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

/**
 * Keeps no state of its own; every field is read or written inside invoke.
 */
private class RichEditorDialogContent(
    private val displayAnn: AnnotatedString,
    private val scrollState: ScrollState,
    private val onDismiss: () -> Unit,
    private val onSave: (String) -> Unit,
    private val textState: MutableState<String>,
    private val stylesState: MutableState<List<AnnotatedString.Range<SpanStyle>>>,
    private val selectionState: MutableState<TextRange>,
    private val uploadingState: MutableState<Boolean>,
    private val imageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val uploadErrorState: MutableState<String?>,
) {
  @Composable
  operator fun invoke() {
    Column(modifier =
        Modifier.fillMaxSize().padding(all = 16.dp)) {
      Row(modifier =
          Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically) {
        Text(text = "详细内容排版", style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
          TextButton(onClick = onDismiss,
              content = { Text("取消") })
          // Keyed only on onSave, so a new save action is built only when that callback changes;
          // it gets the state holders rather than their current values.
          Button(onClick =
              remember(onSave) {
                SaveAction(textState, stylesState, onSave)
              }, content = { Text("保存") })
        }
      }
      Spacer(modifier =
          Modifier.height(height = 8.dp))
      RichTextToolbar(text = textState.value, styles = stylesState.value,
          selection = selectionState.value, uploading = uploadingState.value,
          onInsertImage = { imageLauncher.launch("image/*") },
          onApply =
          remember {
            { n: String, s: List<AnnotatedString.Range<SpanStyle>>, sel: TextRange -> textState.value = n; stylesState.value = s; selectionState.value = sel }
          })
      // Shown only while an error message is set; setting the state back to null hides the line.
      if (uploadErrorState.value != null) {
        val text = uploadErrorState.value!!
        Text(text = text, color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall)
      }
      Spacer(modifier =
          Modifier.height(height = 8.dp))
      // Shows the styled text while keeping the tracked selection in sync.
      BasicTextField(
          value = TextFieldValue(annotatedString = displayAnn).copy(selection =
          selectionState.value),
          onValueChange =
          remember {
            // Remembered without keys, so the handler from the first composition is kept; it gets
            // the same three holders the toolbar writes. In the modifier chain, the background
            // comes before the padding and the scroll, so the tinted rounded box includes the 12dp
            // inset and stays fixed while the content scrolls.
            TextFieldChangeAction(textState, stylesState, selectionState)
          },
          modifier = Modifier.fillMaxWidth().weight(weight =
              1f).background(color =
              MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f), shape =
              RoundedCornerShape(8.dp)).padding(all = 12.dp).verticalScroll(state = scrollState,
              enabled = true, reverseScrolling = false),
          textStyle = MaterialTheme.typography.bodyLarge.copy(color =
              MaterialTheme.colorScheme.onSurface),
          cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
          decorationBox = { innerTextField ->
            innerTextField()
          })
    }
  }
}
