/*
 * Callback that stores each edited end-time string into the shared dialog state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogEndTimeChanged(private val endTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        endTime.value = it
    }
}
