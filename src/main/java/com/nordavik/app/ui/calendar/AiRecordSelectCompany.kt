/*
 * Click action that sets the shared AI section state to "company".
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AiRecordSelectCompany(private val aiSection: MutableState<String>) : () -> Unit {
    override fun invoke() {
        aiSection.value = "company"
    }
}
