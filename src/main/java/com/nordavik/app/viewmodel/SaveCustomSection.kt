/*
 * Sends a custom section map to the API from the view model scope and reports the outcome by
 * toast, reloading the sections after a successful save.
 */
package com.nordavik.app.viewmodel

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.nordavik.app.data.api.ApiClient

import kotlinx.coroutines.launch

internal fun CalendarViewModel.saveCustomSection(section: Map<String, Any?>, onDone: (() -> Unit)? = null) {
    viewModelScope.launch {
        try {
            val resp = ApiClient.api.saveCustomSection(section)
            if (resp.isSuccessful) {
                showToast("空间已保存")
                loadCustomSections()  // 刷新列表
                // onDone runs only after a successful save, never on an error response or
                // exception.
                onDone?.invoke()
            } else {
                showToast("保存失败")
            }
        } catch (e: Exception) {
            // Any exception, network or otherwise, is logged with its stack trace; a null message
            // falls back to the same placeholder.
            Log.e("WorkCalDebug", "saveCustomSection 异常: ${e.message ?: "未知"}", e)
            showToast("网络错误: ${e.message ?: "未知"}")
        }
    }
}
