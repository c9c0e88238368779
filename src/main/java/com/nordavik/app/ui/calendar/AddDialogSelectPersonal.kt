/*
 * Click action that sets the dialog's selected type to "personal".
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogSelectPersonal(private val selectedType: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedType.value = "personal"
    }
}
