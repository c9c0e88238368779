package com.nordavik.app

import androidx.compose.runtime.MutableState

/**
 * Sets the manual feedback show flag to true; this class never sets it back.
 */
internal class ShowManualFeedbackAction(
    private val showManualFeedback: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showManualFeedback.value = true
    }
}
