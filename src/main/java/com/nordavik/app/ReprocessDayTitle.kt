/*
 * Supplies a bold, fixed title text as a composable lambda with no receiver, so it fits slots not
 * typed with RowScope.
 */
package com.nordavik.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

public object ReprocessDayTitle {
  public val content: @Composable() (() -> Unit) = {
      Text(text = "\u267B\uFE0F \u91CD\u65B0\u8BC6\u522B\u8BE5\u5929", fontWeight = FontWeight.Bold)
  }
}
