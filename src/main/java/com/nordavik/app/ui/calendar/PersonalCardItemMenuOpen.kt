/*
 * Sets the work item menu state to the tag "personal", the item's uuid (empty text when null) and
 * the item itself.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

class PersonalCardItemMenuOpen(
    private val item: WorkItem,
    private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>
) : () -> Unit {
  override operator fun invoke() {
    workItemMenu.value = Triple("personal", item.uuid ?: "", item)
  }
}
