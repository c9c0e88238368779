/*
 * Click handler that writes its captured color string into the shared colorHex state.
 */
package com.nordavik.app.ui.space

import androidx.compose.runtime.MutableState

internal class AddSectionDialogColorSelect(private val color: String, private val colorHex: MutableState<String>) : () -> Unit {
    override fun invoke() {
        colorHex.value = color
    }
}
