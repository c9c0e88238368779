/*
 * Posts one work item of the given type for a date using a bearer token and reports the outcome
 * through the view model's toast field. On success it also sets the caller's ok flag and reloads
 * today's data so the timeline shows the new item.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import kotlin.jvm.internal.Ref

private class AddWorkItemCoroutine(
    private val date: String,
    private val type: String,
    private val text: String,
    private val token: String,
    private val ok: Ref.BooleanRef,
    private val viewModel: NextGenDataViewModel,
) {
    suspend fun execute() {
        try {
            val api = ApiClient.api
            // The same text fills both text and summary, and detail is sent empty.
            val response = api.addItem(date, AddItemRequest(type, mapOf("text" to text, "summary" to text, "detail" to "")), "Bearer $token")
            if (response.isSuccessful) {
                ok.element = true
                // toast also carries this success message, not just failures.
                viewModel._uiState.value = viewModel._uiState.value.copy(toast = "✅ 已记录到 $date")
                viewModel.loadToday()
            } else {
                viewModel._uiState.value = viewModel._uiState.value.copy(toast = "❌ 写入失败 HTTP ${response.code()}")
            }
        } catch (e: Exception) {
            viewModel._uiState.value = viewModel._uiState.value.copy(toast = "❌ 网络错误：${e.message}")
        }
    }
}
