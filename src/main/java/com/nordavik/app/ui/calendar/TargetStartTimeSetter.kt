/*
 * Callback that stores each received time string as the target start time, unchanged and without
 * validation.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class TargetStartTimeSetter(private val targetStartTime: MutableState<String>) : (String) -> Unit  {
    override fun invoke(time: String) {
        targetStartTime.value = time
    }
}
