package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.nordavik.app.data.model.DayData

@Composable
fun LazyItemScope.ChatSection(
    sectionNicknames: Map<String, String>,
    dayData: DayData,
    colChat: String,
    collapsedSections: SnapshotStateMap<String, Boolean>
) {
    // A nickname stored under "chat" overrides the default title.
    val colTitle = sectionNicknames.get("chat") ?: "💬 聊天记录"
    // Throws if chat is null, so callers must only show this when chat exists.
    val colP = dayData.chat!!.size
    val colC = com.nordavik.app.ui.calendar.isCollapsed(collapsedSections, colChat)
    val onToggleCol = remember { { com.nordavik.app.ui.calendar.toggleCollapse(collapsedSections, colChat) } }
    SectionTitle(colTitle, colP, colC, onToggleCol)
}
