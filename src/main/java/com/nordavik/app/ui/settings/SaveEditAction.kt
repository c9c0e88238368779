/*
 * Calls onSave with the current name, rules and activate values, read from the MutableState fields
 * each time it is invoked.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SaveEditAction(
    private val onSave: (String, String, Boolean) -> Unit,
    private val nameDelegate: MutableState<String>,
    private val rulesDelegate: MutableState<String>,
    private val activateDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Only the name is trimmed, while the rules text passes unchanged.
     */
    override fun invoke() { onSave(nameDelegate.value.trim(), rulesDelegate.value, activateDelegate.value) }
}
