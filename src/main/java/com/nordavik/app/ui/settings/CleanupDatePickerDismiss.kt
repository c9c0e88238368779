/*
 * Closes the cleanup date picker by clearing its visibility flag.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class CleanupDatePickerDismiss(private val showCleanupDatePicker: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showCleanupDatePicker.value = false
    }
}
