/*
 * Renders a back-arrow icon button whose click simply invokes the caller-supplied onBack callback.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun BackIconButton(onBack: () -> Unit) {
    // The contentDescription gives screen readers a spoken label for the arrow.
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.Default.ArrowBack, contentDescription = "返回") },
    )
}
