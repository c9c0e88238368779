/*
 * Closes the template manager by setting its shared visibility flag to false.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class CloseAiTemplateManager(
    private val showAiTemplateManager: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAiTemplateManager.value = false
    }
}
