/*
 * Tap callback that ignores the tap position and inverts the Boolean state, so two taps restore
 * the original value.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DigestTapToggle(
    private val expandedState: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        expandedState.value = !expandedState.value
    }
}
