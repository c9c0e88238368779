/*
 * Click handler that opens the edit dialog for a company item by writing kind, uuid and item into
 * editDialogItem; a null uuid is stored as an empty string.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

internal class EditCompanyCardItemOpen(private val item: WorkItem, private val editDialogItem: MutableState<Triple<String, String, WorkItem>?>) : Function0<Unit> {
    override fun invoke() {
        editDialogItem.value = Triple("company", item.uuid ?: "", item)
    }
}
