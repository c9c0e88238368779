/*
 * Opens a delete confirmation: stores the item's type, index string and title as the pending
 * confirmation, then clears the work item menu state in the same call.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import kotlin.Triple

internal class DeleteConfirmAction(private val type: String, private val idx: String, private val title: String, private val showDeleteConfirm: MutableState<Triple<String, String, String>?>, private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : () -> Unit  {
    override fun invoke() {
        showDeleteConfirm.value = Triple(type, idx, title)
        workItemMenu.value = null
    }
}
