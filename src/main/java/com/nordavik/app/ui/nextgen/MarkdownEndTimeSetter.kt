/*
 * Writes each string it receives into the shared end-time state, replacing the previous value.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class MarkdownEndTimeSetter(private val endTime: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        endTime.value = value
    }
}
