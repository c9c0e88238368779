/*
 * Supplies fixed text with default styling as a composable lambda with a RowScope receiver.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object CloudRecognizeLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u2601\uFE0F \u4E91\u7AEF\u8BC6\u522B")
  }
}
