/*
 * Renders the chat entry at a lazy-list index as a timeline row, and writes its item into the
 * detail-dialog state when the row is tapped.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.DayData
import com.nordavik.app.data.model.WorkItem

class DayViewChatTimelineContent(
    private val items: List<*>,
    private val dayData: DayData,
    private val detailDialogItemState: MutableState<WorkItem?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val (i, item) = items[index] as IndexedValue<WorkItem>
        // First and last are judged from the IndexedValue's own index i, not the lazy index: with
        // three chat entries, i = 2 marks the row as last.
        WorkItemTimelineItem(item, i == 0, i == dayData.chat!!.lastIndex, { detailDialogItemState.value = item }, null)
    }

}
