/*
 * Small label for a custom section: the section's emoji, or a pin emoji when that is null or
 * blank, followed by the given nickname in bodySmall style.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.nordavik.app.data.model.CustomSectionInfo

class AiRecordCustomSectionLabel(private val cs: CustomSectionInfo, private val nick: String) {
    @Composable
    operator fun invoke() {
        Text("${cs.emoji?.takeIf { it.isNotBlank() } ?: "📌"} ${nick}", style = MaterialTheme.typography.bodySmall)
    }
}
