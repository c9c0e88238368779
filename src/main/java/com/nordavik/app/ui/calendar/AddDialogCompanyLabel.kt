/*
 * Composable label that shows the supplied company label text after a briefcase emoji.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AddDialogCompanyLabel(private val companyLabel: String) {
    @Composable
    operator fun invoke() {
        Text("💼 ${companyLabel}")
    }
}
