/*
 * Predicate that flags a chat message once its age, now minus ts, exceeds the retention limit.
 */
package com.nordavik.app.viewmodel

/** [loadAiChatHistory]：与 [now] 比较，判断是否已过保留期。 */
internal class AiChatRetentionFilter(
    private val now: Long,
    private val model: CalendarViewModel
) : (com.nordavik.app.data.model.AIChatSyncMsg) -> Boolean {
    override fun invoke(m: com.nordavik.app.data.model.AIChatSyncMsg): Boolean {
        // The comparison is strict, so an age exactly equal to the limit returns false.
        return now - m.ts > model.AI_CHAT_RETENTION_MS
    }
}
