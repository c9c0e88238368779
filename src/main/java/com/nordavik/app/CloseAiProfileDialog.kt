/*
 * Hides the profile dialog by setting its shared visibility flag to false.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class CloseAiProfileDialog(
    private val showAiProfileDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAiProfileDialog.value = false
    }
}
