package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem

class EditPersonalCardItemOpen(
    private val item: WorkItem,
    private val editDialogItem: androidx.compose.runtime.MutableState<Triple<kotlin.String, String, WorkItem>?>
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    // Same tag and uuid rule as the list action: "personal", and a null uuid becomes an empty
    // string.
    editDialogItem.value = Triple("personal", item.uuid ?: "", item)
  }
}
