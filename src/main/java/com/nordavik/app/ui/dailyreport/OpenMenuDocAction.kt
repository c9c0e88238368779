/*
 * Click action that marks one captured document as the menu target by storing it in the shared
 * menuDoc state.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportDoc
import kotlin.jvm.functions.Function0

private class OpenMenuDocAction(
    private val doc: DailyReportDoc,
    private val menuDocDelegate: MutableState<DailyReportDoc?>,
) : Function0<Unit> {

    override fun invoke() {
        menuDocDelegate.value = doc
    }
}
