/*
 * Zero-argument callback that passes the held delete-target state and null to setDeleteTarget on
 * each call.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportDoc

internal class ClearDeleteTargetAction(private val deleteTargetDelegate: MutableState<DailyReportDoc?>) : Function0<Unit> {
    override fun invoke() {
        setDeleteTarget(deleteTargetDelegate, null)
    }
}
