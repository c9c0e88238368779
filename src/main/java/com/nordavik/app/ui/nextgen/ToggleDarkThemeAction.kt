/*
 * Inverts the shared dark-theme flag on each call, so two calls restore it.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class ToggleDarkThemeAction(
    private val darkThemeDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        darkThemeDelegate.value = !darkThemeDelegate.value
    }
}
