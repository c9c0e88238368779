/*
 * Supplies fixed text in the theme's error colour as a composable lambda with a RowScope receiver,
 * so the colour follows the active MaterialTheme.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object DiscardAllPendingLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u5168\u90E8\u4E22\u5F03", color = MaterialTheme.colorScheme.error)
  }
}
