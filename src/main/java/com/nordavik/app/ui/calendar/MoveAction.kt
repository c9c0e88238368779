/*
 * Starts moving a work item: records its type, index string and the item itself as the move
 * target, then clears the work item menu in one call.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.model.WorkItem
import kotlin.Triple

internal class MoveAction(private val type: String, private val idx: String, private val witem: WorkItem, private val moveTarget: MutableState<Triple<String, String, WorkItem>?>, private val workItemMenu: MutableState<Triple<String, String, WorkItem>?>) : () -> Unit  {
    override fun invoke() {
        moveTarget.value = Triple(type, idx, witem)
        workItemMenu.value = null
    }
}
