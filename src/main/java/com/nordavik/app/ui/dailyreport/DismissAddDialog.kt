/*
 * Closes the add dialog by clearing showAdd and keeps the typed name and type.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class DismissAddDialog(
    private val showAdd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdd.value = false
    }
}
