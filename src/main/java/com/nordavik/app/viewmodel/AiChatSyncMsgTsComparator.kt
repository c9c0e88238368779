/*
 * Comparator that orders chat messages by ts in ascending order, so the earliest message comes
 * first.
 */
package com.nordavik.app.viewmodel

/** [loadAiChatHistory]：按 ts 升序。 */
internal class AiChatSyncMsgTsComparator :
    Comparator<com.nordavik.app.data.model.AIChatSyncMsg> {
    override fun compare(x: com.nordavik.app.data.model.AIChatSyncMsg, y: com.nordavik.app.data.model.AIChatSyncMsg): Int =
        compareValues(x.ts, y.ts)
}
