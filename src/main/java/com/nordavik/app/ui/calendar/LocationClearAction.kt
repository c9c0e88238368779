/*
 * Resets the shared location text to an empty string whenever it is called as a callback.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class LocationClearAction(private val locationState: MutableState<String>) : () -> Unit {
  override fun invoke() {
    locationState.value = ""
  }
}
