/*
 * Click handler that opens the detail dialog in chat mode by pairing the "chat" tag with the
 * captured work item.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

internal class ChatDetailOpen(private val item: WorkItem, private val detailDialogItem: MutableState<Pair<String, WorkItem>?>) :
    Function0<Unit> {
    override fun invoke() {
        detailDialogItem.value = "chat" to item
    }
}
