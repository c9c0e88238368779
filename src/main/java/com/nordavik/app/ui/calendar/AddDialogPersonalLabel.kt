/*
 * Composable label that shows the supplied personal label text after a house emoji.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AddDialogPersonalLabel(private val personalLabel: String) {
    @Composable
    operator fun invoke() {
        Text("🏠 ${personalLabel}")
    }
}
