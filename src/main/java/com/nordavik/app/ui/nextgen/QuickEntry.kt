/*
 * Holds title, subtitle and icon for an entry, plus the MineQuickAction it triggers.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.ui.graphics.vector.ImageVector

internal data class QuickEntry(
	val title: String,
	val subtitle: String,
	val icon: ImageVector,
	val action: MineQuickAction
)
