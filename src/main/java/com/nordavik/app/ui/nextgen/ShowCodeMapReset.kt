/*
 * Close callback that hides the code mind map by clearing its flag.
 */
package com.nordavik.app.ui.nextgen

internal class ShowCodeMapReset(private val showCodeMap: androidx.compose.runtime.MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showCodeMap.value = false
    }
}
