/*
 * Shows a small 12sp text in the theme's primary color inside a row, naming the action a tap would
 * take. It reads "收起" (collapse) while the state is true and "展开" (expand) while it is false.
 */
package com.nordavik.app.ui.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DigestToggleLabel(expandedState: MutableState<Boolean>) {
    val label = if (expandedState.value) "收起" else "展开"
    Text(label, fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
}
