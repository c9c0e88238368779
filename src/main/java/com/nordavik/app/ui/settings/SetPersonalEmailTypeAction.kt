/*
 * Sets the email type to "personal", which SaveEmailConfigAction reads when saving.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

class SetPersonalEmailTypeAction(
    private val emailTypeInput: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        emailTypeInput.value = "personal"
    }
}
