/*
 * Callback that sets the target section state to the fixed value "personal" on each invocation.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class TargetSectionPersonalSetter(private val targetSection: MutableState<String>) : () -> Unit  {
    override fun invoke() {
        targetSection.value = "personal"
    }
}
