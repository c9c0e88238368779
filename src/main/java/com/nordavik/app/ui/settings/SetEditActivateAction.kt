/*
 * Writes each new activate toggle value into the given MutableState, replacing the previous one.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SetEditActivateAction(private val activateDelegate: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { activateDelegate.value = it }
}
