/*
 * Sends trimmed section nicknames to the server and, on success, replaces sectionNicknames in the
 * UI state with the map the server returns. Every outcome ends in a toast.
 */
package com.nordavik.app.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.nordavik.app.data.api.ApiClient
import kotlinx.coroutines.launch

fun CalendarViewModel.saveSectionNicknames(nicknames: Map<String, String>) {
    viewModelScope.launch {
        try {
            val cleaned = HashMap<String, String>()
            // Only the values are trimmed and keys pass through unchanged, so a blank value is
            // sent as an empty string rather than dropped.
            nicknames.forEach { (k, v) -> cleaned[k] = v.trim() }
            val resp = ApiClient.api.saveSectionNicknames(cleaned)
            if (resp.isSuccessful) {
                // A successful response with no body clears the nicknames to an empty map.
                val nicknamesMap = resp.body()?.sectionNicknames ?: emptyMap()
                _uiState.value = _uiState.value.copy(sectionNicknames = nicknamesMap)
                showToast("分区昵称已保存")
            } else {
                showToast("保存失败")
            }
        } catch (e: Exception) {
            Log.e("WorkCalDebug", "saveSectionNicknames 异常: ${e.message ?: "未知"}", e)
            showToast("网络错误: ${e.message ?: "未知"}")
        }
    }
}
