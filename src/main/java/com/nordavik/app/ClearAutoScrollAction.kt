/*
 * Resets the shared auto-scroll state to null each time it is invoked.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

class ClearAutoScrollAction(private val autoScrollState: MutableState<Pair<String, Int>?>) : () -> Unit {
    override fun invoke() {
        autoScrollState.value = null
    }
}
