/*
 * Builds a composable lambda that draws a back-arrow icon tinted with the given title color.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The icon is drawn only when the lambda runs inside a composition; the null description marks it
 * as decorative for accessibility.
 */
private fun workDetailSheetTitleIcon(titleColor: Color): @Composable () -> Unit = {
  Icon(Icons.Default.ArrowBack, contentDescription = null, tint = titleColor)
}
