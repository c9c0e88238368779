/*
 * Closes the delete confirmation by nulling its shared state, without calling any delete callback.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

import kotlin.Triple

internal class DismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Triple<String, String, String>?>
) : (() -> Unit) {
    override fun invoke() {
        showDeleteConfirm.value = null
    }
}
