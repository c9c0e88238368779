/*
 * Takes loaded profile text, stores it in textState and then marks loading as done.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

class AiProfileTextSink(
    private val textState: MutableState<String>,
    private val loadedState: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        textState.value = v
        // Loading counts as done on every call, even when the text is empty.
        loadedState.value = true
    }
}
