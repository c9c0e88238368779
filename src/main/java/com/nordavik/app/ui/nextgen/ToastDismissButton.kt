/*
 * Composable "OK" text button; a click runs ClearToastAction, which clears the current toast
 * through NextGenDataViewModel.clearToast.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ToastDismissButton(private val dataViewModel: NextGenDataViewModel) {
  @Composable
  public operator fun invoke(): Unit {
    TextButton(onClick = ClearToastAction(dataViewModel)) { Text("OK") }
  }
}
