/*
 * Works as a (Boolean) -> Unit callback that writes each value it receives into the shared
 * autoFillEnabled state.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class AutoFillEnabledSetter(
    private val autoFillEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        autoFillEnabled.value = enabled
    }
}
