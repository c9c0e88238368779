/*
 * Draws the input-mode toggle icon from the shared inputMode state. While the mode is "text" it
 * shows a microphone in the primary color, labelled for switching to voice. Any other value shows
 * a down arrow in onSurfaceVariant, labelled for switching back to text.
 */
package com.nordavik.app.ui.ai

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun InputModeIconContent(
    inputMode: MutableState<String>
) {
    Icon(
        imageVector = if (inputMode.value == "text") Icons.Default.Mic else Icons.Default.KeyboardArrowDown,
        contentDescription = if (inputMode.value == "text") "切换到语音输入" else "切换到文字输入",
        tint = if (inputMode.value == "text") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
