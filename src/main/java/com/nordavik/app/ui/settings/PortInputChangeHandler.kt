/*
 * Copies each edited port text, unfiltered, into the wrapped port state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class PortInputChangeHandler(
    private val portInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        portInput.value = value
    }
}
