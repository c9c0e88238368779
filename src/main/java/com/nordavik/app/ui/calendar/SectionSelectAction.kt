/*
 * Selects a section by writing its key into the shared target section state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

private class SectionSelectAction(
    private val key: String,
    private val targetSection: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        targetSection.value = key
    }
}
