/*
 * Saves the edited summary, detail, location and times of one timeline card, addressed by date,
 * list type and uuid, and reports the result as a toast.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.AddItemRequest
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.ui.nextgen.timeline.WorkCardItem

/**
 * 更新条目详细内容（summary + detail + location + start_time + end_time）。
 */
internal suspend fun NextGenDataViewModel.updateItemDetail(
    date: String, item: WorkCardItem,
    newSummary: String, newDetail: String, newLocation: String, newStartTime: String, newEndTime: String,
    token: String
) {
    try {
        val resp = ApiClient.api.updateItemByUuid(
            date, item.listType, item.uuid,
            AddItemRequest(
                type = item.listType,
                item = mapOf(
                    "summary" to newSummary, "detail" to newDetail,
                    "location" to newLocation, "start_time" to newStartTime, "end_time" to newEndTime
                )
            ),
            "Bearer $token"
        )
        if (resp.isSuccessful) {
            _uiState.value = _uiState.value.copy(toast = "✅ 已保存详细内容")
            // On success, refreshes through loadToday rather than reloading the given date.
            loadToday()
        } else {
            // A null error body becomes an empty string in the failure toast.
            val err = resp.errorBody()?.string() ?: ""
            _uiState.value = _uiState.value.copy(toast = "❌ 保存失败 HTTP ${resp.code()} $err")
        }
    } catch (e: Exception) {
        // Any exception, including one raised while reading the error body, shows its message as a
        // toast.
        _uiState.value = _uiState.value.copy(toast = "❌ 网络错误：${e.message}")
    }
}
