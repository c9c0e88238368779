/*
 * Pushes the server-key policy flag to the server and reports the outcome through onDone.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.api.KeyPolicyRequest

/**
 * 保存"使用服务器 API Key"开关到服务器，
 * 无论服务器结果如何都持久化到本地 + StateFlow。
 */
internal suspend fun NextGenDataViewModel.saveUseServerKey(use: Boolean, onDone: (Boolean) -> Unit) {
    try {
        val resp = ApiClient.api.setKeyPolicy(KeyPolicyRequest(use_server_key = use))
        val ok = resp.isSuccessful && resp.body()?.status == "ok"
        // Stored locally and in UI state even when the server rejects it; only an exception skips
        // both and reports false.
        appPrefs().edit().putBoolean("ai_use_server_key", use).apply()
        _uiState.value = _uiState.value.copy(useServerKey = use)
        onDone(ok)
    } catch (_: Exception) {
        onDone(false)
    }
}
