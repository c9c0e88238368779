/*
 * Shows the detail text rendered as Markdown with 4 dp of padding, with text selection enabled.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordavik.app.ui.components.MarkdownParser

internal class DetailRenderContent(private val detailText: String) {
    @Composable
    operator fun invoke() {
        MarkdownParser.MarkdownText(text = detailText, modifier = Modifier.padding(4.dp), selectable = true)
    }
}
