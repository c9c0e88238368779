/*
 * Returns a new String state starting at "text" on every call, for use as an initializer.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InputModeInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("text")
}
