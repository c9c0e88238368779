/*
 * Private callback that sets the held dialog-visibility flag to true each time it runs.
 */
package com.nordavik.app.ui.ai

import androidx.compose.runtime.MutableState

private class ShowMediaDialogAction(
    private val showMediaDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMediaDialog.value = true
    }
}
