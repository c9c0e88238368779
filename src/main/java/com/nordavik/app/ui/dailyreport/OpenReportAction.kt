/*
 * Click action that passes a captured document's docId and then its name to the onOpenReport
 * callback.
 */
package com.nordavik.app.ui.dailyreport

import com.nordavik.app.data.api.DailyReportDoc
import kotlin.jvm.functions.Function0

private class OpenReportAction(
    private val onOpenReport: (String, String) -> Unit,
    private val doc: DailyReportDoc,
) : Function0<Unit> {

    override fun invoke() {
        onOpenReport(doc.docId, doc.name)
    }
}
