/*
 * Replaces the add-choice prompt with the add dialog by switching the two shared visibility flags.
 */
package com.nordavik.app.ui.calendar

import androidx.compose.runtime.MutableState

// 打开添加弹窗
internal class DayViewOpenAddDialog(
    private val showAddChoice: MutableState<Boolean>,
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddChoice.value = false
        showAddDialog.value = true
    }
}
