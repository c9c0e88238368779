/*
 * Callable that only raises the date-picker flag and leaves the range mode unchanged.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

internal class ShowDatePicker(
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showDatePicker.value = true
    }
}
