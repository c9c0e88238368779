/*
 * Builds one TimelineRow per item in the lazy list, reading the list from itemsState each time the
 * scope is invoked and forwarding each row's click, long-click and complete callbacks.
 */
package com.nordavik.app.ui.nextgen.timeline

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class TimelineListContent internal constructor(
    private val itemsState: MutableState<List<WorkCardItem>>,
    private val onCompleteItem: (WorkCardItem) -> Unit,
    private val onItemClick: (WorkCardItem) -> Unit,
    private val onItemLongClick: (WorkCardItem) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        val items = itemsState.value
        // With key = null the rows are keyed by position, and the contentType lambda returns null
        // for every index.
        scope.items(
            count = items.size,
            key = null,
            contentType = {
                items[it]
                null
            }
        ) {
            val item = items[it]
            // The last index is read from the current state, not the captured list
            val isLastItem = it == itemsState.value.lastIndex
            TimelineRow(
                item = item,
                isLast = isLastItem,
                onComplete = {
                    onCompleteItem(item)
                },
                onItemLongClick = onItemLongClick,
                onItemClick = onItemClick
            )
        }
    }
}
