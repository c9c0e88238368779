/*
 * Builds the same header as ChatSection, keyed by colChat, with the title falling back to a fixed
 * label when sectionNicknames has no "chat" entry.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.DayData

@Composable
fun LazyItemScope.ChatSectionAgain(
    sectionNicknames: Map<String, String>,
    dayData: DayData,
    colChat: String,
    collapsedSections: SnapshotStateMap<String, Boolean>
) {
    val colTitle = sectionNicknames.get("chat") ?: "💬 聊天记录"
    // The shown count is the size of dayData.chat, which must not be null.
    val colP = dayData.chat!!.size
    val colC = com.nordavik.app.ui.calendar.isCollapsed(collapsedSections, colChat)
    val onToggleCol = remember { { com.nordavik.app.ui.calendar.toggleCollapse(collapsedSections, colChat) } }
    SectionTitle(colTitle, colP, colC, onToggleCol)
}
