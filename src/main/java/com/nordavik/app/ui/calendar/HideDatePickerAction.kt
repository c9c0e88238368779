/*
 * Hides the date picker by setting its shared visibility flag to false.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

private class HideDatePickerAction(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
