/*
 * Prepares and opens the AI persona dialog through three caller-owned Compose states.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState
import com.nordavik.app.viewmodel.CalendarViewModel

/** MainApp：showAiPersonaDialog 回调 - 打开 AI 身份偏好小窗并初始化输入内容 */
internal class OpenAiPersonaDialogAction(
    private val calendarViewModel: CalendarViewModel,
    private val aiPersonaInputState: MutableState<String>,
    private val aiPersonaMsgState: MutableState<String?>,
    private val showAiPersonaDialogState: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    // Seeds the input from the saved persona, discarding any earlier unsaved edit.
    aiPersonaInputState.value = calendarViewModel.aiPersona
    // Clears the previous save message.
    aiPersonaMsgState.value = null
    showAiPersonaDialogState.value = true
  }
}
