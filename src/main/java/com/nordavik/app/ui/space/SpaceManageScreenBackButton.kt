/*
 * Composable navigation icon that shows a back arrow and passes taps straight to onBack.
 */
package com.nordavik.app.ui.space

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// ── 主页面 ────────────────────────────────────────────────────────────────────

internal class SpaceManageScreenBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() { IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and the string is the icon's
        // accessibility description.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
    } }
}
