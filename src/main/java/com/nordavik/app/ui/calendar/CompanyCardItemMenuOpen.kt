/*
 * Click handler that opens the work-item menu for a company item by writing kind, uuid and item
 * into shared state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

internal class CompanyCardItemMenuOpen(private val item: WorkItem, private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : Function0<Unit> {
    override fun invoke() {
        // A null uuid is stored as an empty string, so the second slot is never null.
        workItemMenu.value = Triple("company", item.uuid ?: "", item)
    }
}
