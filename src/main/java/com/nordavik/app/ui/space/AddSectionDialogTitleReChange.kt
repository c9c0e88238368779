/*
 * Text-change callback that copies each new input value, untrimmed, into the titleRe state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class AddSectionDialogTitleReChange(private val titleRe: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        titleRe.value = it
    }
}
