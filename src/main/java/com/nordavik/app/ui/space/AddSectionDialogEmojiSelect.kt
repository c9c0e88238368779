/*
 * Selection handler that stores its captured emoji option in the shared emoji state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class AddSectionDialogEmojiSelect(private val option: String, private val emoji: MutableState<String>) : () -> Unit {
    override fun invoke() {
        emoji.value = option
    }
}
