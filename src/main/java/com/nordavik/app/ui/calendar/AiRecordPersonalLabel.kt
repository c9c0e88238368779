/*
 * Small personal-section label whose text is the "personal" entry of sectionNicknames, falling
 * back to a fixed default when that entry is missing or blank.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AiRecordPersonalLabel(private val sectionNicknames: Map<String, String>) {
    @Composable
    operator fun invoke() {
        val nick = sectionNicknames["personal"]?.takeIf { it.isNotBlank() } ?: "个人"
        Text("👤 ${nick}", style = MaterialTheme.typography.bodySmall)
    }
}
