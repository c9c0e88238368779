/*
 * Renames the document held in editDoc to the trimmed editName. Unlike the add action, it is a
 * suspend operator and launches nothing itself, so the caller must invoke it from a coroutine;
 * scope is only passed on to load. savingEdit is raised for the call and cleared in finally on
 * every path, including the early return.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import com.nordavik.app.data.api.DailyReportDocRequest
import kotlinx.coroutines.CoroutineScope

internal class SaveDailyReportEditAction(
    private val savingEdit: MutableState<Boolean>,
    private val editDoc: MutableState<DailyReportDoc?>,
    private val editName: MutableState<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val docs: MutableState<List<DailyReportDoc>>,
    private val kdocsTokenMasked: MutableState<String?>,
    private val hasKdocsToken: MutableState<Boolean>,
    private val hasTdocsToken: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        savingEdit.value = true
        try {
            // A null editDoc throws here and is caught below, where it is shown as a failure
            // toast.
            val doc = editDoc.value!!
            val api = ApiClient.api
            val resp = api.updateDailyReportDoc(
                doc.docId,
                DailyReportDocRequest(name = editName.value.trim())
            )
            if (!resp.isSuccessful || resp.body()?.ok != true) {
                // Without a body error, only the bare status code is shown, e.g. "保存失败：500", with
                // no HTTP prefix, unlike the add action.
                toast(context, "❌ 保存失败：${resp.body()?.error ?: resp.code()}")
                return
            }
            toast(context, "✅ 已保存")
            // Cleared only after the server accepts the rename, so a failed save keeps the edit
            // target and typed name.
            editDoc.value = null
            load(scope, loading, loadError, docs, kdocsTokenMasked, hasKdocsToken, hasTdocsToken)
        } catch (e: Exception) {
            toast(context, "❌ 保存失败：${e.message}")
        } finally {
            savingEdit.value = false
        }
    }
}
