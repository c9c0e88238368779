/*
 * Draws a clickable back-arrow icon that runs the caller's onBack lambda when tapped, with no
 * content description on the icon.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun DailyReportBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }
}
