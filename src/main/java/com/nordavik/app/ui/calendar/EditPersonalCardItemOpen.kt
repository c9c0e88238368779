/*
 * Fills the edit dialog state with the tag "personal", the item's uuid (empty text when null) and
 * the item itself.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

class EditPersonalCardItemOpen(
    private val item: WorkItem,
    private val editDialogItem: MutableState<Triple<String, String, WorkItem>?>
) : () -> Unit {
  override operator fun invoke() {
    editDialogItem.value = Triple("personal", item.uuid ?: "", item)
  }
}
