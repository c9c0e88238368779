/*
 * Starts a delete by closing the menu, recording which item to remove and opening the
 * confirmation. Removal itself waits for the confirmation step.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import com.nordavik.app.data.model.WorkItem

import kotlin.Triple
import kotlin.text.take

class DeleteAction(
    private val sec: String,
    private val idx: String,
    private val item: WorkItem,
    private val itemMenuTarget: MutableState<Triple<String, String, WorkItem>?>,
    private val deleteTarget: MutableState<Triple<String, String, String>?>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        itemMenuTarget.value = null
        // The preview prefers summary, falls back to text, then to an empty string, and keeps at
        // most 30 characters. For example, a 45-character summary becomes its first 30.
        deleteTarget.value = Triple(sec, idx, (item.summary ?: item.text ?: "").take(30))
        showDeleteConfirm.value = true
    }
}
