/*
 * Sets the auto-import mode to "confirm", which SaveEmailConfigAction reads when saving.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class SetAutoImportConfirmAction(
    private val autoImportState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        autoImportState.value = "confirm"
    }
}
