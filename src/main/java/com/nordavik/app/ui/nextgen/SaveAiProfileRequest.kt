/*
 * Sends the profile text under the key ai_user_profile with a bearer token and writes a status
 * message into the UI state's error field. It reports true to the callback only for a successful
 * response, and false for HTTP errors and exceptions.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient

internal suspend fun NextGenDataViewModel.saveAiProfileRequest(
    profile: String,
    token: String,
    callback: (Boolean) -> Unit,
) {
    try {
        val rs = ApiClient.api.saveAiProfile(mapOf("ai_user_profile" to profile), "Bearer $token")
        if (rs.isSuccessful) {
            _uiState.value = _uiState.value.copy(error = "✅ 画像已保存")
            callback(true)
        } else {
            _uiState.value = _uiState.value.copy(error = "❌ 画像保存失败 HTTP ${rs.code()}")
            callback(false)
        }
    } catch (e: Exception) {
        _uiState.value = _uiState.value.copy(error = "❌ 网络错误：${e.message}")
        callback(false)
    }
}
