/*
 * Sends the trimmed token text and the chosen token type to the server by launching on the given
 * coroutine scope, with the saving flag set for the duration. A successful save closes the token
 * dialog and calls load with the shared list and token state objects. Any other response shows a
 * failure toast and leaves the dialog open.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDoc
import com.nordavik.app.data.api.ReportTokenRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal class SaveReportTokenAction(private val scope: CoroutineScope, private val savingTokenDelegate: MutableState<Boolean>, private val tokenInputDelegate: MutableState<String>, private val tokenTypeDelegate: MutableState<String>, private val context: Context, private val showTokenDialogDelegate: MutableState<Boolean>, private val loadingDelegate: MutableState<Boolean>, private val loadErrorDelegate: MutableState<String?>, private val docsDelegate: MutableState<List<DailyReportDoc>>, private val kdocsTokenMaskedDelegate: MutableState<String?>, private val hasKdocsTokenDelegate: MutableState<Boolean>, private val hasTdocsTokenDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.scope.launch {
            this@SaveReportTokenAction.savingTokenDelegate.value = true
            try {
                // Trimming drops leading and trailing whitespace from the typed token, while the
                // type string is sent exactly as stored by the token-type selectors.
                val response = ApiClient.api.setReportToken(ReportTokenRequest(this@SaveReportTokenAction.tokenInputDelegate.value.trim(), this@SaveReportTokenAction.tokenTypeDelegate.value))
                // Only a successful response whose body reports ok == true counts as saved
                if (response.isSuccessful && response.body()?.ok == true) {
                    this@SaveReportTokenAction.context.toast("✅ Token 已保存")
                    this@SaveReportTokenAction.showTokenDialogDelegate.value = false
                    // load gets the same scope and the same state objects that
                    // DeleteDailyReportAction passes to it.
                    load(this@SaveReportTokenAction.scope, this@SaveReportTokenAction.loadingDelegate, this@SaveReportTokenAction.loadErrorDelegate, this@SaveReportTokenAction.docsDelegate, this@SaveReportTokenAction.kdocsTokenMaskedDelegate, this@SaveReportTokenAction.hasKdocsTokenDelegate, this@SaveReportTokenAction.hasTdocsTokenDelegate)
                } else {
                    this@SaveReportTokenAction.context.toast("❌ 保存失败")
                }
            } catch (e: Exception) {
                // An HttpException is reported by its status code, so a 401 gives a toast ending
                // in HTTP 401, while any other exception shows its message.
                this@SaveReportTokenAction.context.toast(if (e is HttpException) "❌ HTTP " + e.code() else "❌ " + e.message)
            }
            // This is reached on every caught outcome, so the saving flag does not stay true after
            // a failed request.
            this@SaveReportTokenAction.savingTokenDelegate.value = false
        }
    }
}
