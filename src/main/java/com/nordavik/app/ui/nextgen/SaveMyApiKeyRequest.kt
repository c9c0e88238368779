/*
 * Sends the key to the server and stores it in app preferences under ai_custom_api_key for both
 * successful and unsuccessful HTTP responses. The outcome is reported through the callback and a
 * status message in the UI state.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.MyApiKeyRequest

internal suspend fun NextGenDataViewModel.saveMyApiKeyRequest(
    key: String,
    callback: (Boolean) -> Unit,
) {
    try {
        val rs = ApiClient.api.setMyApiKey(MyApiKeyRequest(key))
        if (rs.isSuccessful) {
            appPrefs().edit().putString("ai_custom_api_key", key).apply()
            _uiState.value = _uiState.value.copy(error = "✅ Key 已保存")
            // The balance is reloaded only after the server accepts the key.
            loadAiBalance()
            callback(true)
        } else {
            appPrefs().edit().putString("ai_custom_api_key", key).apply()
            _uiState.value = _uiState.value.copy(error = "❌ Key 保存失败 HTTP ${rs.code()}")
            callback(false)
        }
    } catch (e: Exception) {
        _uiState.value = _uiState.value.copy(error = "❌ 网络错误：${e.message}")
        callback(false)
    }
}
