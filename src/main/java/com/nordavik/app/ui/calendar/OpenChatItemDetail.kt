/*
 * Returns a click handler that stores the "chat" tag and the item in the dialog state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

fun openChatItemDetail(
    item: WorkItem,
    detailDialogItem: MutableState<Pair<String, WorkItem>>
): () -> Unit = { detailDialogItem.value = "chat" to item }
