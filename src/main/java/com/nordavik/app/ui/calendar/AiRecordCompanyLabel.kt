/*
 * Small company-section label whose text is the "company" entry of sectionNicknames, falling back
 * to a fixed default when that entry is missing or blank.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AiRecordCompanyLabel(private val sectionNicknames: Map<String, String>) {
    @Composable
    operator fun invoke() {
        val nick = sectionNicknames["company"]?.takeIf { it.isNotBlank() } ?: "公司"
        Text("🏢 ${nick}", style = MaterialTheme.typography.bodySmall)
    }
}
