/*
 * Sets the shared flag that shows the cleanup date picker. CleanupDatePickerConfirm sets it back
 * to false.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

/** 打开清理日期选择器 */
internal class OpenCleanupDatePickerAction(
    private val showCleanupDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showCleanupDatePicker.value = true }
}
