/*
 * Zero-argument callback that passes the held edit-document state and null to setEditDoc on each
 * call.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportDoc

internal class ClearEditDocAction(private val editDocDelegate: MutableState<DailyReportDoc?>) : Function0<Unit> {
    override fun invoke() {
        setEditDoc(editDocDelegate, null)
    }
}
