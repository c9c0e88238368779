/*
 * Change callback that stores each new string in the edited-text state, replacing the previous
 * value whole.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

internal class EditedTextChange(
    private val editedTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        editedTextState.value = it
    }
}
