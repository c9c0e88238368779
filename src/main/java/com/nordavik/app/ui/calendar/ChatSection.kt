/*
 * Renders the chat section's header row in a lazy list, showing a title, the day's chat count, and
 * a tap handler that flips the collapsed flag for sectionKey.
 */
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
    sectionKey: String,
    collapsedSections: SnapshotStateMap<String, Boolean>
) {
    val colTitle = sectionNicknames.get("chat") ?: "💬 聊天记录"
    // Requires dayData.chat to be non-null, because a null list throws here.
    val count = dayData.chat!!.size
    val collapsed = isCollapsed(collapsedSections, sectionKey)
    val onToggleCol = remember { { toggleCollapse(collapsedSections, sectionKey) } }
    SectionTitle(colTitle, count, collapsed, onToggleCol)
}
