/*
 * Supplies fixed text with no colour or weight override as a composable lambda with a RowScope
 * receiver.
 */
package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ConfirmReprocessLabel {
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u786E\u5B9A\u91CD\u65B0\u8BC6\u522B")
  }
}
