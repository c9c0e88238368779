package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object CancelReprocessLabel {
  /**
   * Neutral colour, unlike the error-coloured labels such as ConfirmCleanupLabel.
   */
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u53D6\u6D88")
  }
}
