/*
 * A click action that opens the time picker by setting its visibility flag to true.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class ShowTimePickerAction(
    private val showTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowTimePicker(showTimePicker, true)
    }
}
