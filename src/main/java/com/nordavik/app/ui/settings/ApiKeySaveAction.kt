/*
 * Save action that passes the trimmed key input and a fresh result handler to the supplied save
 * callback, which reports back through that handler.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

internal class ApiKeySaveAction(
    private val onSaveApiKey: Function2<String, Function2<Boolean, String, Unit>, Unit>,
    private val keyInput: MutableState<String>,
    private val keyMsg: MutableState<String?>,
    private val showKeyDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Trimming means a key typed as " abc " is saved as "abc".
        onSaveApiKey.invoke(
            keyInput.value.trim(),
            ApiKeyResultHandler(keyMsg, showKeyDialog)
        )
    }
}
