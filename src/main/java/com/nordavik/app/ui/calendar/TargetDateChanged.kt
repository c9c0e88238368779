/*
 * Writes each new date string into the shared target date state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class TargetDateChanged(
    private val targetDate: MutableState<String>
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        targetDate.value = it
    }
}
