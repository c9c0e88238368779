/*
 * Callback that stores each edited start-time string into the shared AI record state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AiRecordStartTimeChanged(private val aiStartTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        aiStartTime.value = it
    }
}
