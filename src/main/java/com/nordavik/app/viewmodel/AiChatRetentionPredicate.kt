package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.AIChatSyncMsg

// True for messages older than the retention window
internal class AiChatRetentionPredicate(private val now: Long, private val viewModel: com.nordavik.app.viewmodel.CalendarViewModel) : (AIChatSyncMsg) -> Boolean {
    override fun invoke(item: AIChatSyncMsg): Boolean {
        // Strict >: a message exactly AI_CHAT_RETENTION_MS old does not match.
        return now - item.ts > viewModel.AI_CHAT_RETENTION_MS
    }
}
