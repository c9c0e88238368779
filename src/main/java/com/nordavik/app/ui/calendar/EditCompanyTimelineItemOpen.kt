package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

internal class EditCompanyTimelineItemOpen(private val item: WorkItem, private val editDialogItem: MutableState<Triple<String, String, WorkItem>?>) : Function0<Unit> {
    override fun invoke() {
        // Sets the same value as EditCompanyCardItemOpen: a "company" tag and a uuid that falls back
        // to "".
        editDialogItem.value = Triple("company", item.uuid ?: "", item)
    }
}
