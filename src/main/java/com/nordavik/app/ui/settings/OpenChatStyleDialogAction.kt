/*
 * Marks the chat style dialog as the one to show by writing "chat" to the shared target state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

/** styleDialogFor = "chat" */
internal class OpenChatStyleDialogAction(
    private val styleDialogFor: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { styleDialogFor.value = "chat" }
}
