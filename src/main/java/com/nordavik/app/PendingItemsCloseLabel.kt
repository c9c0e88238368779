package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object PendingItemsCloseLabel {
  /**
   * Same text as AiMemoryCloseLabel but a separate instance, so editing one leaves the other.
   */
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u5173\u95ED")
  }
}
