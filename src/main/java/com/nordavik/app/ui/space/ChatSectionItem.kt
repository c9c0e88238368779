/*
 * Renders the chat built-in section card as a lazy list item, passing the current chat nickname, a
 * saver that writes back into that same state, and the shared nickname map and save callback
 * unchanged.
 */
package com.nordavik.app.ui.space

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ChatSectionItem(
    private val onSaveNicknames: (Map<String, String>) -> Unit,
    private val sectionNicknames: Map<String, String>,
    private val nickChat: MutableState<String>,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        BuiltinSectionCard("💬", "聊天记录", "chat",
            nickChat.value,
            remember { ChatNicknameSaver(nickChat) },
            onSaveNicknames,
            sectionNicknames)
    }
}
