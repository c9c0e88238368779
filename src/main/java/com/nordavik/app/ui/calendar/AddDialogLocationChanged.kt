/*
 * Callback that writes each edited location string into the shared dialog state.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

class AddDialogLocationChanged(private val location: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        location.value = it
    }
}
