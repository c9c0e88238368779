/*
 * Clears the shared work item menu state to null when invoked, which is the same effect as
 * CloseWorkItemMenuAction.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import kotlin.Triple

internal class WorkItemMenuCloser(private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : () -> Unit  {
    override fun invoke() {
        workItemMenu.value = null
    }
}
