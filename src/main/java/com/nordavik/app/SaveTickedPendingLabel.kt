/*
 * Supplies fixed text with default colour and weight as a composable lambda with a RowScope
 * receiver.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object SaveTickedPendingLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u2705 \u786E\u8BA4\u4FDD\u5B58\u52FE\u9009\u9879")
  }
}
