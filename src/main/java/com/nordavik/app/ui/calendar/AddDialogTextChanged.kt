/*
 * Callback that stores each edited event text into the shared dialog state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogTextChanged(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value = it
    }
}
