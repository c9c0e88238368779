/*
 * Switches from the item menu to the editor. It closes the menu, stores section, index and item as
 * the edit target, and raises showEdit so the editor can open.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import com.nordavik.app.data.model.WorkItem

import kotlin.Triple

class EditAction(
    private val sec: String,
    private val idx: String,
    private val item: WorkItem,
    private val itemMenuTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val editTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val showEdit: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        itemMenuTarget.value = null
        editTarget.value = Triple(sec, idx, item)
        showEdit.value = true
    }
}
