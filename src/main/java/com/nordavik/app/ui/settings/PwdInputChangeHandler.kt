/*
 * Copies each edited password text, untrimmed, into the wrapped password state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class PwdInputChangeHandler(
    private val pwdInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        pwdInput.value = value
    }
}
