/*
 * Acts as a text-field decoration box: when the shared text state is an empty string it first
 * draws a muted hint in bodyLarge style, and in every case it then draws the supplied inner field.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PlaceholderContent(
    private val textState: MutableState<String>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        if (textState.value.isEmpty()) {
            Text(
                text = "输入详细内容，可用上方工具栏排版…",
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
        }
        inner()
    }
}
