/*
 * Renders a chat message's text inside a Box. AiBubbleContent builds a MessageTextContent, which
 * is a composable function object taking a BoxScope, and calls it with the Box's own scope. The
 * text color depends on the sender and on whether the theme is dark.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.nordavik.app.ui.nextgen.theme.NextGenColors
import com.nordavik.app.ui.nextgen.theme.NextGenDimens

/**
 * Content of the message bubble's `GlassSurface(...) { ... }` slot: the message text,
 * white for user messages, otherwise the theme's primary text color.
 */
private class MessageTextContent(
    private val message: AiMessage,
    private val isUser: Boolean,
    private val isDark: Boolean,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(glassSurface: BoxScope) {
        // User messages are white whatever isDark is. Only non-user messages choose between the
        // night and primary text colors; for example, isUser=false with isDark=true gives
        // nightText.
        val color = if (isUser) {
            Color.White
        } else if (isDark) {
            NextGenColors.nightText
        } else {
            NextGenColors.textPrimary
        }
        Text(
            text = message.text,
            color = color,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(NextGenDimens.sp3),
        )
    }
}

/** The bubble content as AiMessageListItem calls it. */
@Composable
internal fun AiBubbleContent(m: AiMessage, isUser: Boolean, isDark: Boolean) {
    // Here this is the Box's BoxScope, passed to invoke as its argument.
    Box { MessageTextContent(m, isUser, isDark)(this) }
}
