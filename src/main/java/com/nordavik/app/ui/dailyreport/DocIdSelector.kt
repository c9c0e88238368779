/*
 * Singleton function object mapping a DailyReportDoc to its docId, passable wherever a
 * (DailyReportDoc) -> String is expected.
 */
package com.nordavik.app.ui.dailyreport

import com.nordavik.app.data.api.DailyReportDoc
import kotlin.jvm.functions.Function1

private object DocIdSelector : Function1<DailyReportDoc, String> {

    override fun invoke(doc: DailyReportDoc): String {
        return doc.docId
    }
}
