/*
 * Supplies a bold, fixed title text as a composable lambda with no receiver, unlike the RowScope
 * labels.
 */
package com.nordavik.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object AiMemoryTitle {
  public val content: @Composable() (() -> Unit) = {
      Text(text = "\uD83E\uDDE0 AI \u8BB0\u5FC6", fontWeight = FontWeight.Bold)
  }
}
