/*
 * Saves the daily report link, rule text and token held in shared Compose state. invoke launches a
 * coroutine that raises savingUrl and takes one of two API paths, chosen by docId. It then reduces
 * the responses to a single ok flag. On success it updates the stored-token flag and masked
 * preview and clears the typed token. On failure it only toasts and logs.
 */
package com.nordavik.app.ui.dailyreport

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.DailyReportDocRequest
import com.nordavik.app.data.api.DailyReportSaveRequest
import com.nordavik.app.data.api.ReportTokenRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The report actions call this after a request returns, which need not be on the main thread.
internal fun showToast(context: Context, text: String) {
    ContextCompat.getMainExecutor(context).execute { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
}

internal class SaveConfigClick(
    private val scope: CoroutineScope,
    private val docId: String?,
    private val savingUrl: MutableState<Boolean>,
    private val docTitle: MutableState<String>,
    private val docUrl: MutableState<String>,
    private val ruleText: MutableState<String>,
    private val docToken: MutableState<String>,
    private val context: Context,
    private val message: MutableState<String>,
    private val hasToken: MutableState<Boolean>,
    private val docTokenMasked: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            savingUrl.value = true
            try {
                val api = ApiClient.api
                // With a doc id the doc is updated and the token is sent on its own; otherwise both go into the user's config.
                val ok = if (!docId.isNullOrBlank()) {
                    // Blank fields become null and the rest are trimmed, except ruleText, which is
                    // sent untrimmed; for example "  a " becomes "a".
                    val rDoc = api.updateDailyReportDoc(
                        docId,
                        DailyReportDocRequest(
                            name = docTitle.value.ifBlank { null }?.trim(),
                            url = docUrl.value.ifBlank { null }?.trim(),
                            ruleText = ruleText.value.ifBlank { null },
                        ),
                    )
                    // A response counts only if the HTTP call succeeded and the body's ok is true;
                    // a missing body counts as failure.
                    val docOk = rDoc.isSuccessful && rDoc.body()?.ok == true
                    // With no new token typed, no token request is sent and the doc update alone
                    // decides the result.
                    if (docToken.value.isBlank()) {
                        docOk
                    } else {
                        // This request is sent even when the doc update failed, and both must
                        // succeed for ok.
                        val rToken = api.setReportToken(ReportTokenRequest(token = docToken.value.trim(), type = "kingsoft"))
                        docOk && rToken.isSuccessful && rToken.body()?.ok == true
                    }
                } else {
                    // A blank URL or token is sent as null rather than an empty string.
                    val r = api.setMyDailyReportConfig(
                        DailyReportSaveRequest(
                            dailyReportUrl = docUrl.value.ifBlank { null }?.trim(),
                            dailyReportToken = docToken.value.ifBlank { null }?.trim(),
                        ),
                    )
                    r.isSuccessful && r.body()?.ok == true
                }
                if (ok) {
                    showToast(context, "✅ 日报配置已保存（链接 + Token）")
                    message.value = "日报配置已保存"
                    // hasToken only ever turns on here, so a save without a new token keeps its
                    // previous value.
                    hasToken.value = docToken.value.isNotBlank() || hasToken.value
                    // For example, token "abcdefghijk" gives the preview "abcdefgh***"; a token of
                    // 8 or fewer characters is shown whole before "***".
                    docTokenMasked.value = if (docToken.value.isNotBlank()) docToken.value.take(8) + "***" else docTokenMasked.value
                    // This is cleared only after the two lines above have read it, so the next
                    // save without typing sends no token.
                    docToken.value = ""
                } else {
                    showToast(context, "❌ 保存失败")
                    Log.e("WCDR", "save config failed")
                }
            } catch (e: Exception) {
                // An exception from either call skips the state updates above and shows its
                // message in the toast.
                Log.e("WCDR", "save config exception", e)
                showToast(context, "❌ 保存失败：" + e.message)
            }
            // This sits outside the try, so the spinner stops after a success, a false result or a
            // caught exception.
            savingUrl.value = false
        }
    }
}
