/*
 * Supplies a fixed text label, drawn in the theme's error colour, as a composable lambda with a
 * RowScope receiver.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object AiMemoryClearAllLabel {
  /**
   * The colour is read from MaterialTheme each time the lambda composes.
   */
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\uD83D\uDDD1 \u6E05\u7A7A\u5168\u90E8\u8BB0\u5FC6", color =
              MaterialTheme.colorScheme.error)
  }
}
