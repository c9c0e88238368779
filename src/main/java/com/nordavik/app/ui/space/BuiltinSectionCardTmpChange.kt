/*
 * Text-change callback that copies each new input value into the tmp draft state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class BuiltinSectionCardTmpChange(private val tmp: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        tmp.value = it
    }
}
