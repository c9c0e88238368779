/*
 * Sets the shared binding-guide flag to false, the same effect as ClearBindingGuide.
 */
package com.nordavik.app

class HideBindingGuide(
    private val showBindingGuide: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBindingGuide.value = false
    }
}
