/*
 * Receives the save outcome, ends the saving state and writes a status message chosen by ok.
 */
package com.nordavik.app.ui.nextgen

import androidx.compose.runtime.MutableState

class AiProfileSaveResultHandler(
    private val savingState: MutableState<Boolean>,
    private val savingDoneState: MutableState<String>,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        savingState.value = false
        // If ok is true the success message is stored, otherwise the failure message.
        savingDoneState.value = if (ok) "✅ 已保存" else "❌ 保存失败"
    }
}
