/*
 * Runs a day-scoped media cleanup for the date held in the shared picker state, tagging the
 * request with "date".
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState

/** 已选择日期时按日清理：onCleanupMedia("date", ...) */
internal class CleanupByDayAction(
    private val onCleanupMedia: (String, String) -> Unit,
    private val cleanupDateMs: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // With no date chosen, nothing is called. Otherwise the stored millis are formatted by
        // fmtCleanupDay before they are passed on.
        cleanupDateMs.value?.let { onCleanupMedia("date", fmtCleanupDay(it)) }
    }
}
