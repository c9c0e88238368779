/*
 * Requests converting an item into a schedule entry: one invocation records a conversion target
 * and then closes the work item menu.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import kotlin.Triple

internal class ConvertToScheduleAction(private val type: String, private val title: String, private val convertTarget: MutableState<Triple<String, String, String>?>, private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : () -> Unit  {
    override fun invoke() {
        // The first slot names the destination kind, followed by the item's type and title.
        convertTarget.value = Triple("schedule", type, title)
        workItemMenu.value = null
    }
}
