/*
 * Turns a screen's Compose state and coroutine scope into a no-argument function; each call
 * launches a coroutine that builds a SaveDailyReportEditAction from that state and invokes it.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportDoc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain callback lambda is expected.
 */
internal class DailyReportListScreenRefresh(
    private val scope: CoroutineScope,
    private val savingEdit: MutableState<Boolean>,
    private val editDoc: MutableState<DailyReportDoc?>,
    private val editName: MutableState<String>,
    private val context: Context,
    private val loading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val docs: MutableState<List<DailyReportDoc>>,
    private val kdocsTokenMasked: MutableState<String?>,
    private val hasKdocsToken: MutableState<Boolean>,
    private val hasTdocsToken: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A new action is built on each call, handed the same state holders rather than
            // snapshots of their values.
            SaveDailyReportEditAction(
                savingEdit, editDoc, editName, context, scope,
                loading, loadError, docs, kdocsTokenMasked, hasKdocsToken, hasTdocsToken,
            )()
        }
    }
}
