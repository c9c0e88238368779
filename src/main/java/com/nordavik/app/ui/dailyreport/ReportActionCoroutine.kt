package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportFillResponse
import com.nordavik.app.data.api.DailyReportPreviewResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the suspend (CoroutineScope) -> Unit type that launch expects for its block, so an
 * instance can be passed straight to launch in place of a lambda.
 */
internal class ReportActionCoroutine(
    private val account: String,
    private val docId: String,
    private val loading: MutableState<Boolean>,
    private val isError: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val fillResult: MutableState<DailyReportFillResponse?>,
    private val ruleText: MutableState<String>,
    private val previewSelected: MutableState<Set<String>>,
    private val dateRange: MutableState<String>,
    private val customDates: MutableState<Set<String>>,
    private val fillScope: MutableState<String>,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
    private val name: MutableState<String>,
    private val overwrite: MutableState<Boolean>,
    private val docUrl: MutableState<String>,
    private val docToken: MutableState<String>,
    private val context: Context,
    private val preview: MutableState<DailyReportPreviewResponse?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Arguments follow the constructor order, and each MutableState is passed as the holder
        // itself rather than its current value, so doAction works with the same state objects the
        // caller keeps.
        doAction(account, docId, loading, isError, message, fillResult, ruleText, previewSelected, dateRange, customDates, fillScope, year, month, name, overwrite, docUrl, docToken, context, preview, false)
    }
}
