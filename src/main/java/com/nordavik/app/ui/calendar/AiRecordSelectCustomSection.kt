/*
 * Click action that sets the AI section to "custom:" plus key k, so k = "gym" gives "custom:gym".
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AiRecordSelectCustomSection(private val k: String, private val aiSection: MutableState<String>) : () -> Unit {
    override fun invoke() {
        aiSection.value = "custom:${k}"
    }
}
