/*
 * Packages the arguments of a load call into a no-argument function object, so it can be passed or
 * stored as a plain () -> Unit. It hands load one coroutine scope plus six shared MutableState
 * holders: the loading flag, error text, document list, masked kdocs token and the two
 * token-presence flags.
 */
package com.nordavik.app.ui.dailyreport

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.DailyReportDoc
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function0

private class LoadDailyReportsAction(
    private val scope: CoroutineScope,
    private val loadingDelegate: MutableState<Boolean>,
    private val loadErrorDelegate: MutableState<String?>,
    private val docsDelegate: MutableState<List<DailyReportDoc>>,
    private val kdocsTokenMaskedDelegate: MutableState<String?>,
    private val hasKdocsTokenDelegate: MutableState<Boolean>,
    private val hasTdocsTokenDelegate: MutableState<Boolean>,
) : Function0<Unit> {

    /**
     * Keeps no state of its own, so every invoke passes load the same holder instances and nothing
     * else.
     */
    override fun invoke() {
        load(
            scope = scope,
            loadingDelegate = loadingDelegate,
            loadErrorDelegate = loadErrorDelegate,
            docsDelegate = docsDelegate,
            kdocsTokenMaskedDelegate = kdocsTokenMaskedDelegate,
            hasKdocsTokenDelegate = hasKdocsTokenDelegate,
            hasTdocsTokenDelegate = hasTdocsTokenDelegate,
        )
    }
}
