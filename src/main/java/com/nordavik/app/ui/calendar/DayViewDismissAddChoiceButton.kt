/*
 * Has the same effect as DayViewDismissAddChoice: it sets the shared add-choice flag to false.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 关闭选择弹窗
internal class DayViewDismissAddChoiceButton(
    private val showAddChoice: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddChoice.value = false
    }
}
