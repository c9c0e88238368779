/*
 * Shows a DatePicker bound to the given state, as a ColumnScope extension that can only be invoked
 * inside a column-scoped content lambda.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
private class DatePickerContent(private val dateState: DatePickerState) {
    @Composable operator fun ColumnScope.invoke() {
        DatePicker(state = dateState)
    }
}
