/*
 * Confirms deleting one media task by hiding the confirmation and then passing the captured id and
 * date to the optional callback.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import java.time.LocalDate

import kotlin.Triple

internal class DeleteMediaTaskConfirm(
    private val onDeleteMediaTask: ((String, LocalDate) -> Unit)?,
    private val taskId: String,
    private val date: LocalDate,
    private val showDeleteConfirm: MutableState<Triple<String, String, String>?>
) : (() -> Unit) {
    override fun invoke() {
        showDeleteConfirm.value = null
        // When the callback is null, the confirmation still closes.
        onDeleteMediaTask?.invoke(taskId, date)
    }
}
