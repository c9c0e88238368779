/*
 * Callback that stores each edited date string into the shared AI record state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AiRecordDateChanged(private val aiDate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        aiDate.value = it
    }
}
