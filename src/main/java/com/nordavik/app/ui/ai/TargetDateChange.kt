/*
 * Change callback that writes each new date string into the target date state as given, without
 * parsing it.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

internal class TargetDateChange(
    private val targetDateState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        targetDateState.value = it
    }
}
