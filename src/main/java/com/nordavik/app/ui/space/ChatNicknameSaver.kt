/*
 * Writes each nickname it receives into the shared chat nickname state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

class ChatNicknameSaver(
    private val nickChat: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nickChat.value = it
    }
}
