/*
 * Runs the same flow for the profile text. SaveAiProfileLabel reads the saving flag raised here,
 * and AiProfileInputChange clears the result message on the next edit.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState
import com.nordavik.app.viewmodel.CalendarViewModel

internal class SaveAiProfileClick(
    private val calendarViewModel: CalendarViewModel,
    private val aiProfileSaving: MutableState<Boolean>,
    private val aiProfileInput: MutableState<String>,
    private val aiProfileMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        aiProfileSaving.value = true
        calendarViewModel.saveAiProfile(aiProfileInput.value) { ok ->
            aiProfileSaving.value = false
            aiProfileMsg.value = if (ok) "✅ 已保存，AI识别将结合画像" else "❌ 保存失败"
        }
    }
}
