/*
 * Hands the shared location text to the save callback, with leading and trailing whitespace
 * trimmed first.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState
import kotlin.text.trim

class LocationSaveAction(
    private val onSave: (String) -> Unit,
    private val locationState: MutableState<String>
) : () -> Unit {
  override fun invoke() {
    onSave(locationState.value.trim())
  }
}
