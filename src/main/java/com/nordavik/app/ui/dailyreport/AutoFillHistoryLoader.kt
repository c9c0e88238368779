/*
 * Wraps loadAutoFillHistory as a no-argument function object so it can be handed to a click or
 * effect callback. Each call forwards the same captured scope, states and context.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AutoFillHistoryLoader(
    private val scope: CoroutineScope,
    private val showAutoFillHistory: MutableState<Boolean>,
    private val historyLoading: MutableState<Boolean>,
    private val autoFillHistory: MutableState<List<AutoFillHistoryItem>>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        loadAutoFillHistory(scope, showAutoFillHistory, historyLoading, autoFillHistory, context)
    }
}
