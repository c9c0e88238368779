/*
 * Text-change callback that copies each new input value into the name state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class AddSectionDialogNameChange(private val name: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
