/*
 * Renders the date picker's dismiss button, which only hides the picker and applies no chosen
 * date.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class DatePickerDismissButton(private val showDatePicker: MutableState<Boolean>) {
    @Composable operator fun invoke() {
        // Remembered without keys, so the lambda keeps the first MutableState it captured.
        val onClick = remember {
            { showDatePicker.value = false; Unit }
        }
        TextButton(onClick = onClick) { Text("取消") }
    }
}
