/*
 * Supplies a fixed text label in the default text colour as a composable lambda with a RowScope
 * receiver.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object AiMemoryCloseLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u5173\u95ED")
  }
}
