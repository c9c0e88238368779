/*
 * Returns a new Boolean state starting at false on every call, for use as an initializer.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DigestExpandedInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
