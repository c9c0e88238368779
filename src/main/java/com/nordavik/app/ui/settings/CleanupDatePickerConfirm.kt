/*
 * Confirm handler for the cleanup date picker. It copies the picker's selection into shared state,
 * then closes the picker.
 */
package com.nordavik.app.ui.settings

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

/** 清理日期选择器确认：保存所选日期并关闭选择器 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class CleanupDatePickerConfirm(
    private val dateState: DatePickerState,
    private val cleanupDateMs: MutableState<Long?>,
    private val showCleanupDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // selectedDateMillis can be null, which clears any earlier choice and makes the day and
        // month cleanup actions no-ops.
        cleanupDateMs.value = dateState.selectedDateMillis
        showCleanupDatePicker.value = false
    }
}
