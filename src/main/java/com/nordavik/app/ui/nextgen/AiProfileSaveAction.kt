/*
 * Starts a profile save by raising the saving flag and passing the current text to onSave, along
 * with a handler that later clears the flag and records the outcome.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

class AiProfileSaveAction(
    private val onSave: (String, (Boolean) -> Unit) -> Unit,
    private val savingState: MutableState<Boolean>,
    private val textState: MutableState<String>,
    private val savingDoneState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The flag is set before onSave so that a synchronous callback still ends with it false.
        savingState.value = true
        // The text is read at click time, so edits written to the shared textState are included.
        onSave(textState.value, AiProfileSaveResultHandler(savingState, savingDoneState))
    }
}
