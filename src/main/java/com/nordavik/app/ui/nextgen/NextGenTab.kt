/*
 * Defines the app's tabs, each pairing a display label with a Material filled icon.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.ui.graphics.vector.ImageVector

enum class NextGenTab(
	val label: String,
	val icon: ImageVector
) {
	TIMELINE("时间线", Icons.Filled.Timeline),
	AI("AI助理", Icons.Filled.AutoAwesome),
	STATS("统计", Icons.Filled.BarChart),
	MINE("我的", Icons.Filled.AccountCircle),
}
