/*
 * Opens the AI memory dialog through two caller-owned Compose states.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

/** MainApp：showAiMemoryDialog 回调 - 打开 AI 记忆弹窗并重置加载标志 */
internal class ShowAiMemoryDialogAction(
    private val aiMemoryLoadedState: MutableState<Boolean>,
    private val showAiMemoryDialogState: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    // Reset so the memory counts as not loaded whenever the dialog opens.
    aiMemoryLoadedState.value = false
    showAiMemoryDialogState.value = true
  }
}
