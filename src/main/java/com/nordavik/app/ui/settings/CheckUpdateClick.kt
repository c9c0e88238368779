/*
 * Runs an update check from a click: the status turns to "checking" at once, then a coroutine on
 * the given scope queries the API and either opens the update dialog with the response or writes
 * an outcome into the status, which checkUpdateLabel reads.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.UpdateInfoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckUpdateClick(private val scope: CoroutineScope, private val updateStatus: MutableState<String?>, private val updateDialog: MutableState<UpdateInfoResponse?>) : Function0<Unit> {
    override fun invoke() {
        updateStatus.value = "checking"
        scope.launch {
            try {
                val resp = ApiClient.api.getLatestUpdate("1.9.97")
                // A failed response, a missing body or an ok flag other than true all take the
                // error branch.
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    val info = resp.body()!!
                    val versionCode = info.version_code
                    // Offer the update only when the server has a newer version code than this build
                    if (versionCode != null && versionCode > 191) {
                        updateDialog.value = info
                        updateStatus.value = null
                    } else {
                        updateStatus.value = "up-to-date"
                    }
                } else {
                    updateStatus.value = "error:无法获取更新信息"
                }
            } catch (e: Exception) {
                // Any thrown exception becomes an "error:" status, and a null message falls back
                // to a fixed text.
                updateStatus.value = "error:" + (e.message ?: "网络错误")
            }
        }
    }
}
