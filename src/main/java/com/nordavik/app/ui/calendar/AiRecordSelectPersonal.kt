/*
 * Click action that sets the shared AI section state to "personal".
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AiRecordSelectPersonal(private val aiSection: MutableState<String>) : () -> Unit {
    override fun invoke() {
        aiSection.value = "personal"
    }
}
