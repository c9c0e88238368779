/*
 * Turns a no-argument callback into a background run of the forced report action. The launcher
 * captures a CoroutineScope plus every input the action needs. Each call to invoke builds a fresh
 * ForcedReportActionCoroutine from those inputs and launches it in that scope. It keeps no state
 * of its own beyond the captured values.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportFillResponse
import com.nordavik.app.data.api.DailyReportPreviewResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements Function0<Unit> so an instance can be used wherever a () -> Unit callback is
 * expected.
 */
internal class ForcedReportActionLauncher(
    private val scope: CoroutineScope,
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
) : Function0<Unit> {
    override fun invoke() {
        // launch returns at once and its Job is dropped, so invoke never waits for the action. Two
        // calls start two independent coroutines, and cancelling the captured scope cancels any
        // still running.
        scope.launch(block = ForcedReportActionCoroutine(account, docId, loading, isError, message, fillResult, ruleText, previewSelected, dateRange, customDates, fillScope, year, month, name, overwrite, docUrl, docToken, context, preview))
    }
}
