package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletonsMainActivityKt23 {
  /**
   * Drawn in the error colour, unlike neutral labels such as lambda_34.
   */
  public val lambda_3: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u786E\u8BA4\u6E05\u7406", color = MaterialTheme.colorScheme.error)
  }
}
