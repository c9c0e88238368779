/*
 * Writes each edited string straight into textState, and leaves any loaded flag untouched.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

class AiProfileTextUpdater(
    private val textState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { textState.value = it }
}
