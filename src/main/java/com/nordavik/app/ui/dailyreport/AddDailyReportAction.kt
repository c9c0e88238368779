/*
 * Sends the add dialog's input to the server as a new daily-report work item when invoked as a
 * no-argument click handler. Invocation launches its own coroutine in the given scope, so the
 * caller need not be suspending. The adding flag is raised first and cleared in finally on every
 * outcome. On success the dialog closes and load receives the list, error and token holders; on
 * failure the dialog stays open with the typed name.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import com.nordavik.app.data.api.DailyReportDocRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddDailyReportAction(
    private val scope: CoroutineScope,
    private val adding: MutableState<Boolean>,
    private val addName: MutableState<String>,
    private val addType: MutableState<String>,
    private val context: Context,
    private val showAdd: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val docs: MutableState<List<DailyReportDoc>>,
    private val kdocsTokenMasked: MutableState<String?>,
    private val hasKdocsToken: MutableState<Boolean>,
    private val hasTdocsToken: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            adding.value = true
            try {
                val api = ApiClient.api
                val resp = api.addDailyReportDoc(
                    DailyReportDocRequest(
                        name = addName.value.trim(),
                        type = addType.value,
                    )
                )
                // A 2xx reply with a null body or with ok false also counts as failure.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    toast(context, "✅ 已新增工作项")
                    showAdd.value = false
                    load(scope, loading, loadError, docs, kdocsTokenMasked, hasKdocsToken, hasTdocsToken)
                } else {
                    // Prefers the server's error text; otherwise it shows the status, e.g. "HTTP
                    // 409".
                    val msg = resp.body()?.error ?: "HTTP ${resp.code()}"
                    toast(context, "❌ 新增失败：$msg")
                }
            } catch (e: Exception) {
                toast(context, "❌ 新增失败：${e.message}")
            } finally {
                adding.value = false
            }
        }
    }
}
