/*
 * Supplies fixed text with default styling as a composable lambda whose receiver is a RowScope.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object LocalRecognizeLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\uD83D\uDCF4 \u672C\u5730\u8BC6\u522B")
  }
}
