/*
 * Click callback that inverts the Boolean state, so each click switches between true and false.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

internal class DigestToggleClick(
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expandedState.value = !expandedState.value
    }
}
