/*
 * Runs a month-scoped media cleanup for the date held in the shared picker state, tagging the
 * request with "month".
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

/** 已选择日期时按月清理：onCleanupMedia("month", ...) */
internal class CleanupByMonthAction(
    private val onCleanupMedia: (String, String) -> Unit,
    private val cleanupDateMs: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // With no date chosen, nothing is called. Otherwise the same millis are formatted by
        // fmtCleanupMonth, so the month is taken from the chosen day.
        cleanupDateMs.value?.let { onCleanupMedia("month", fmtCleanupMonth(it)) }
    }
}
