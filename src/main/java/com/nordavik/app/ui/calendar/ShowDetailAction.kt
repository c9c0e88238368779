/*
 * Moves from the item menu to the detail view. It clears the menu target and publishes section,
 * index and item as the clicked target. Unlike EditAction, it raises no separate Boolean flag.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import com.nordavik.app.data.model.WorkItem

import kotlin.Triple

class ShowDetailAction(
    private val sec: String,
    private val idx: String,
    private val item: WorkItem,
    private val itemMenuTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val itemClickTarget: MutableState<Triple<String, String, WorkItem>?>,
) : () -> Unit {
    override fun invoke() {
        itemMenuTarget.value = null
        itemClickTarget.value = Triple(sec, idx, item)
    }
}
