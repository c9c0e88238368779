package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem

class EditPersonalTimelineItemOpen(
    private val item: WorkItem,
    private val editDialogItem: androidx.compose.runtime.MutableState<Triple<kotlin.String, String, WorkItem>?>
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    // Always tagged "personal". A null uuid becomes an empty string.
    editDialogItem.value = Triple("personal", item.uuid ?: "", item)
  }
}
