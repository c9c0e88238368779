/*
 * Click callback that sets the target section state to "personal", overwriting any earlier choice.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

internal class SelectPersonalSection(
    private val targetSectionState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        targetSectionState.value = "personal"
    }
}
