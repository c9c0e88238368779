/*
 * Loads one day's data into the view model's UI state and clears the loading flag on every path. A
 * successful body is kept as dayData and also mapped into timeline items.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient

private class LoadTodayCoroutine(
    private val date: String,
    private val token: String,
    private val viewModel: NextGenDataViewModel,
) {
    suspend fun execute() {
        try {
            val resp = ApiClient.api.getDayData(date, "Bearer $token")
            val body = resp.body()
            if (resp.isSuccessful && body != null) {
                viewModel._uiState.value =
                    viewModel._uiState.value.copy(
                        isLoggedIn   = true,
                        loading    = false,
                        timelineItems        = viewModel.mapDayToItems(body),
                        dayData      = body,
                    )
            } else {
                viewModel._uiState.value = viewModel._uiState.value.copy(
                    loading = false,
                    isLoggedIn = resp.code() != 401,
                    error = "拉取失败 HTTP ${resp.code()}",
                )
            }
        } catch (e: Exception) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                isLoggedIn = true,
                loading = false,
                error = "网络错误：${e.message}",
            )
        }
    }
}
