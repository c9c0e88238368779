/*
 * Deletes the document held in the delete-target state by launching on the given coroutine scope,
 * with the deleting flag set for the whole request. On success it shows a toast, clears the target
 * and calls load with the same scope and all list and token state objects. Any exception only
 * shows an error toast with its message and leaves the target set.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteDailyReportAction(private val scope: CoroutineScope, private val deletingDelegate: MutableState<Boolean>, private val deleteTargetDelegate: MutableState<DailyReportDoc?>, private val context: Context, private val loadingDelegate: MutableState<Boolean>, private val loadErrorDelegate: MutableState<String?>, private val docsDelegate: MutableState<List<DailyReportDoc>>, private val kdocsTokenMaskedDelegate: MutableState<String?>, private val hasKdocsTokenDelegate: MutableState<Boolean>, private val hasTdocsTokenDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.scope.launch {
            this@DeleteDailyReportAction.deletingDelegate.value = true
            try {
                // The !! throws if no target is set; that exception is caught below like a failed
                // request.
                ApiClient.api.deleteDailyReportDoc(this@DeleteDailyReportAction.deleteTargetDelegate.value!!.docId)
                this@DeleteDailyReportAction.context.toast("🗑 已删除")
                this@DeleteDailyReportAction.deleteTargetDelegate.value = null
                load(this@DeleteDailyReportAction.scope, this@DeleteDailyReportAction.loadingDelegate, this@DeleteDailyReportAction.loadErrorDelegate, this@DeleteDailyReportAction.docsDelegate, this@DeleteDailyReportAction.kdocsTokenMaskedDelegate, this@DeleteDailyReportAction.hasKdocsTokenDelegate, this@DeleteDailyReportAction.hasTdocsTokenDelegate)
            } catch (e: Exception) {
                this@DeleteDailyReportAction.context.toast("❌ 删除失败：" + e.message)
            }
            // This runs after both success and failure, because the catch takes every Exception.
            this@DeleteDailyReportAction.deletingDelegate.value = false
        }
    }
}
