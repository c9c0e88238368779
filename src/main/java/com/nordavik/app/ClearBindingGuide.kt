/*
 * Sets the shared binding-guide flag to false each time it is invoked.
 */
package com.nordavik.app

class ClearBindingGuide(
    private val showBindingGuide: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBindingGuide.value = false
    }
}
