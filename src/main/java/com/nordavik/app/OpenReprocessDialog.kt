/*
 * Closes the add menu and shows the reprocess dialog, switching both shared flags in one call.
 */
package com.nordavik.app

class OpenReprocessDialog(
    private val addMenuOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val showReprocessDialog: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addMenuOpen.value = false
        showReprocessDialog.value = true
    }
}
