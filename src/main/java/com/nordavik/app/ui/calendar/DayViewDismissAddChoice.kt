/*
 * Dismiss action that sets the add-choice visibility flag to false; calling it again has no
 * further effect.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 关闭选择弹窗
internal class DayViewDismissAddChoice(
    private val showAddChoice: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddChoice.value = false
    }
}
