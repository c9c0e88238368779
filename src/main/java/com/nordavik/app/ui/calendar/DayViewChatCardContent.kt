/*
 * Renders the chat entry at a lazy-list index as a card; each element is an IndexedValue whose
 * item is written into the detail-dialog state when the card is tapped.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

class DayViewChatCardContent(
    private val items: List<*>,
    private val detailDialogItemState: MutableState<WorkItem?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val (_, item) = items[index] as IndexedValue<WorkItem>
        // The card gets -1 as its index and false as its highlight flag, and no menu action.
        WorkItemCard(item, "chat", -1, false, { detailDialogItemState.value = item }, null)
    }

}
