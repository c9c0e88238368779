/*
 * Orders AI chat sync messages by their ts value, smallest first, using compareValues.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.model.AIChatSyncMsg

import kotlin.comparisons.compareValues

internal class AiChatTsComparator : Comparator<AIChatSyncMsg> {
    override fun compare(a: AIChatSyncMsg, b: AIChatSyncMsg): Int {
        return compareValues(a.ts, b.ts)
    }
}
