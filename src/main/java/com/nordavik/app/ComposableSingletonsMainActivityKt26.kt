package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletonsMainActivityKt26 {
  /**
   * Same text as lambda_26 but a separate instance, so editing one leaves the other.
   */
  public val lambda_32: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u5173\u95ED")
  }
}
