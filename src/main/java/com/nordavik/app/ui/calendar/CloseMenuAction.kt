/*
 * Closes the item menu by setting the shared menu target to null. Every other menu action here
 * takes this same step first.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import com.nordavik.app.data.model.WorkItem

import kotlin.Triple

class CloseMenuAction(
    private val itemMenuTarget: MutableState<Triple<String, String, WorkItem>?>,
) : () -> Unit {
    override fun invoke() {
        itemMenuTarget.value = null
    }
}
