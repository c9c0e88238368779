/*
 * Click action that sets the dialog's selected type to "company".
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogSelectCompany(private val selectedType: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedType.value = "company"
    }
}
