/*
 * Holds a label, a description and an icon for one quick action.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.ui.graphics.vector.ImageVector

internal data class QuickAction(
	val label: String,
	val desc: String,
	val icon: ImageVector
)
