/*
 * Draws one week label in the week picker: the selected week gets bold onPrimary text and every
 * other week gets medium-weight onSurface text.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class WeekPickerWeekItem(
    private val w: Int,
    private val selected: Boolean,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The label is the number followed by the character 周, so w = 12 shows 12周. Zero
        // horizontal padding with centred alignment keeps the text centred in whatever width its
        // parent gives it.
        Text("${w}周", modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center)
    }
}
