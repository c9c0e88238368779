/*
 * Copies each edited server text into the wrapped state; trimming happens only on save.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class SrvInputChangeHandler(
    private val srvInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        srvInput.value = value
    }
}
