package com.nordavik.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletonsMainActivityKt28 {
  /**
   * Neutral colour, unlike the error-coloured labels such as lambda_3.
   */
  public val lambda_34: @Composable() (RowScope.() -> Unit) = {
      Text(text = "\u53D6\u6D88")
  }
}
