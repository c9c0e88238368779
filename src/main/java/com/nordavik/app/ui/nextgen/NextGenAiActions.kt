package com.nordavik.app.ui.nextgen

import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.AIChatRequest
import com.nordavik.app.viewmodel.localDeepSeekBalance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/*
 * The AI key, balance and assistant actions that NextGenHome's settings and AI tab call. They are
 * the twins of loadAiBalance / saveMyApiKey / saveUseServerKey under the names the host uses.
 */

fun NextGenDataViewModel.loadBalance() = loadAiBalance()

fun NextGenDataViewModel.saveAiKey(key: String) = saveMyApiKey(key.trim()) { ok ->
    _uiState.value = _uiState.value.copy(toast = if (ok) "✅ Key 已保存" else "❌ Key 保存失败")
    if (ok) loadAiBalance()
}

fun NextGenDataViewModel.toggleUseServerKey() = saveUseServerKey(!uiState.value.useServerKey) { loadAiBalance() }

/** Checks a key against the LLM host's balance call before it is saved. */
fun NextGenDataViewModel.verifyAiKey(key: String, cb: (Boolean, String) -> Unit) {
    viewModelScope.launch {
        val r = runCatching { withContext(Dispatchers.IO) { localDeepSeekBalance(key.trim()) } }
        cb(r.isSuccess, r.getOrElse { "Key 无效：${it.message}" })
    }
}

fun NextGenDataViewModel.updateAutoSyncInterval(minutes: Int) {
    appPrefs().edit().putInt("auto_sync_interval", minutes).apply()
    _uiState.value = _uiState.value.copy(toast = "✅ 自动同步间隔：$minutes 分钟")
}

/** Asks the assistant about the selected day through the backend's AI chat. */
fun NextGenDataViewModel.aiPrompt(text: String, cb: (String) -> Unit) {
    val token = tokenManager.getToken() ?: return cb("❌ 未登录")
    viewModelScope.launch {
        val reply = try {
            val resp = ApiClient.aiApi.aiChat(AIChatRequest(text, selectedDate.value.toString()), "Bearer $token")
            resp.body()?.let { it.reply ?: it.error } ?: "❌ AI 请求失败 HTTP ${resp.code()}"
        } catch (e: Exception) {
            "❌ AI 请求失败: ${e.message}"
        }
        cb(reply)
    }
}

/** Writes an assistant answer back as an item of the selected day. */
fun NextGenDataViewModel.aiConfirmWriteback(text: String) {
    if (text.isNotBlank()) viewModelScope.launch { addWorkItem("company", text.trim()) }
}
