/*
 * Stores each name edit as typed, without trimming, into the given MutableState.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SetEditNameAction(private val nameDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { nameDelegate.value = it }
}
