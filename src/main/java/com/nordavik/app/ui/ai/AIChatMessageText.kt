/*
 * Draws a chat message's text as plain Text with 14 sp type on a 20 sp line height, coloured
 * onPrimary from the Material theme.
 */
package com.nordavik.app.ui.ai

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AIChatMessageText(
    private val msg: ChatMsg,
) {
    @Composable
    operator fun invoke() {
        // Unlike the Markdown variant, no width is forced, so the text sizes to its content.
        Text(
            text = msg.text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        )
    }
}
