/*
 * Sets the shared current-tab state to the AI tab, so Compose readers recompose.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

private class SelectAiTabAction(private val currentTab: MutableState<NextGenTab>) : () -> Unit {
    override fun invoke() {
        currentTab.value = NextGenTab.AI
    }
}
