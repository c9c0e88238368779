/*
 * Holds a tab's label, icon and route string, compared by value.
 */
package com.nordavik.app

import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(
    val label: String,
    val icon: ImageVector,
    val route: String
)
