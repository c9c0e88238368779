/*
 * Renders the date picker's confirm button, which copies the picked date into shared state and
 * then closes the picker.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class DatePickerConfirmButton(
    private val dateState: DatePickerState,
    private val targetDate: MutableState<String>,
    private val dateInvalid: MutableState<Boolean>,
    private val showDatePicker: MutableState<Boolean>
) {
    @Composable operator fun invoke() {
        // Keyed on dateState, so the click lambda is rebuilt only when a different picker state is
        // passed in.
        val onClick = remember(dateState) {
            {
                // With no selection, the target date and invalid flag stay unchanged, but the
                // picker still closes.
                dateState.selectedDateMillis?.let { ms ->
                    targetDate.value = millisToDate(ms)
                    dateInvalid.value = false
                }
                showDatePicker.value = false
                Unit
            }
        }
        TextButton(onClick = onClick) { Text("确定") }
    }
}
