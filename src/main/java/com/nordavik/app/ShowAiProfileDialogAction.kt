/*
 * Opens the AI profile dialog by setting its caller-owned visibility state to true.
 */
package com.nordavik.app

import androidx.compose.runtime.MutableState

/** MainApp：showAiProfileDialog 回调 - 打开 AI 身份设置弹窗 */
internal class ShowAiProfileDialogAction(
    private val showAiProfileDialogState: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke() {
    showAiProfileDialogState.value = true
  }
}
