package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem

internal class CompanyTimelineItemMenuOpen(private val item: WorkItem, private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : Function0<Unit> {
    override fun invoke() {
        // Sets the same value as CompanyCardItemMenuOpen: a "company" tag and a uuid that falls back to
        // "".
        workItemMenu.value = Triple("company", item.uuid ?: "", item)
    }
}
