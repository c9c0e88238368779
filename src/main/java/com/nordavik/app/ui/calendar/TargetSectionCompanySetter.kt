/*
 * Callback that sets the target section state to the fixed value "company" on each invocation.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

internal class TargetSectionCompanySetter(private val targetSection: MutableState<String>) : () -> Unit  {
    override fun invoke() {
        targetSection.value = "company"
    }
}
