/*
 * Shows a section's label as plain Text with default styling.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SectionLabel(private val label: String) {
    @Composable operator fun invoke() {
        Text(text = label)
    }
}
