/*
 * Stores the given string as the binding guide type, then raises the show flag, always in that
 * order.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

internal class BindingGuideTypeCallback(
    private val bindingGuideType: MutableState<String?>,
    private val showBindingGuide: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(first: String) {
        bindingGuideType.value = first
        showBindingGuide.value = true
    }
}
