/*
 * Callback that stores each edited text value into the shared AI record state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AiRecordTextChanged(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value = it
    }
}
