/*
 * Save action for the persona text. It raises the saving flag, sends the input as it is at click
 * time to the view model, and on the callback clears the flag and shows a success or failure
 * message.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState
import com.nordavik.app.viewmodel.CalendarViewModel

internal class SaveAiPersonaClick(
    private val calendarViewModel: CalendarViewModel,
    private val aiPersonaSaving: MutableState<Boolean>,
    private val aiPersonaInput: MutableState<String>,
    private val aiPersonaMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        aiPersonaSaving.value = true
        calendarViewModel.saveAiPersona(aiPersonaInput.value) { ok ->
            aiPersonaSaving.value = false
            aiPersonaMsg.value = if (ok) "✅ 已保存，AI 将按此风格输出" else "❌ 保存失败"
        }
    }
}
