/*
 * Draws a chat message's text as Markdown through MarkdownParser.MarkdownText, filling the
 * available width with 14 dp horizontal and 10 dp vertical padding.
 */
package com.nordavik.app.ui.ai

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nordavik.app.ui.components.MarkdownParser

internal class AIChatMessageMarkdown(
    private val msg: ChatMsg,
) {
    @Composable
    operator fun invoke() {
        // fillMaxWidth comes before padding, so the padding sits inside the full width.
        val modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)
        // The padding matches the plain-text variant.
        MarkdownParser.MarkdownText(
            text = msg.text,
            modifier = modifier,
        )
    }
}
