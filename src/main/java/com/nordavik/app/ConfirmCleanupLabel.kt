package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ConfirmCleanupLabel {
  /**
   * Drawn in the error colour, unlike neutral labels such as CancelReprocessLabel.
   */
  public val content: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u786E\u8BA4\u6E05\u7406", color = MaterialTheme.colorScheme.error)
  }
}
