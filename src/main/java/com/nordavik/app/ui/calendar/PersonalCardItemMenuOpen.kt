package com.nordavik.app.ui.calendar

import com.nordavik.app.data.model.WorkItem

class PersonalCardItemMenuOpen(
    private val item: WorkItem,
    private val workItemMenu: androidx.compose.runtime.MutableState<Triple<kotlin.String, String, WorkItem>?>
) : kotlin.Function0<kotlin.Unit> {
  override operator fun invoke() {
    // Same rule as the list menu: tag "personal", and a null uuid becomes an empty string.
    workItemMenu.value = Triple("personal", item.uuid ?: "", item)
  }
}
