/*
 * Click callback that stores the fixed scope key "all" in the shared autoFillScope state.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState

class SetAutoFillScopeToAll(
    private val autoFillScope: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        autoFillScope.value = "all"
    }
}
