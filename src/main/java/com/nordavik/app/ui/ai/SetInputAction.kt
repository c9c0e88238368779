/*
 * Callback that writes each string it receives into the held input state.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

internal class SetInputAction(
    private val input: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        input.value = value
    }
}
