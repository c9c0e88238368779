/*
 * Copies each edited address text, unchanged, into the wrapped address state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class AddrInputChangeHandler(
    private val addrInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        addrInput.value = value
    }
}
