/*
 * Supplies a one-character label in the theme's error colour as a composable lambda with a
 * RowScope receiver.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object AiMemoryDeleteLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u2715", color = MaterialTheme.colorScheme.error)
  }
}
