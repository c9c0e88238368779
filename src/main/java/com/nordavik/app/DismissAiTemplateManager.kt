/*
 * Dismiss callback for the template manager; sets the same shared flag to false.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class DismissAiTemplateManager(
    private val showAiTemplateManager: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAiTemplateManager.value = false
    }
}
