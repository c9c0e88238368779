package com.nordavik.app

import androidx.compose.runtime.MutableState

/**
 * Sets the AI template manager show flag to true; this class never sets it back.
 */
internal class ShowAiTemplateManagerAction(
    private val showAiTemplateManager: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAiTemplateManager.value = true
    }
}
