/*
 * Callback that resets styleDialogFor to null without calling any style handler.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ClearStyleDialogAction(
    private val styleDialogFor: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        styleDialogFor.value = null
    }
}
