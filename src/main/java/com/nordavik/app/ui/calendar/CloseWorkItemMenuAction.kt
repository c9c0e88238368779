/*
 * Closes the work item menu by setting its shared state to null whenever this no-argument callback
 * is invoked.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import kotlin.Triple

internal class CloseWorkItemMenuAction(private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : () -> Unit  {
    override fun invoke() {
        workItemMenu.value = null
    }
}
