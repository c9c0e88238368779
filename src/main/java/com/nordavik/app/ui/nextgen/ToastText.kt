/*
 * Composable text that shows the toast from the observed UI state in the onSecondaryContainer
 * colour.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ToastText(private val dataState: State<NextGenDataViewModel.UiState>) {
  @Composable
  public operator fun invoke(): Unit {
    // Compose this only while toast is non-null, because the !! throws on null.
    Text(
      text = dataState.value.toast!!,
      color = MaterialTheme.colorScheme.onSecondaryContainer,
    )
  }
}
