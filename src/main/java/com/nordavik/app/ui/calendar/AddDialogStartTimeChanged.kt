/*
 * Callback that stores each edited start-time string into the shared dialog state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogStartTimeChanged(private val startTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        startTime.value = it
    }
}
