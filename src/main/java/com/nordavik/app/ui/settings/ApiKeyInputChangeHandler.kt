/*
 * Text-field change callback that copies each edit into the shared key input state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ApiKeyInputChangeHandler(private val keyInput: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        keyInput.value = it
    }
}
