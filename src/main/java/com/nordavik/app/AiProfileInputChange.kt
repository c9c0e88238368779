/*
 * Input handler for the profile text: stores each edit and clears any earlier save result message.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class AiProfileInputChange(
    private val aiProfileInput: MutableState<String>,
    private val aiProfileMsg: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        aiProfileInput.value = value
        aiProfileMsg.value = null
    }
}
