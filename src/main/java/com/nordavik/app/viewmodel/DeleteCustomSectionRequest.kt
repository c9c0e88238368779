/*
 * Deletes a custom section on the server by key and reports the result to the user through toasts.
 */
package com.nordavik.app.viewmodel

import android.util.Log
import com.nordavik.app.data.api.ApiClient

internal suspend fun deleteCustomSectionRequest(key: String, model: CalendarViewModel, onDone: (() -> Unit)?) {
    try {
        val resp = ApiClient.api.deleteCustomSection(key)
        // Only a successful response reloads the section list and runs onDone.
        if (resp.isSuccessful) {
            model.showToast("空间已删除")
            model.loadCustomSections()
            onDone?.invoke()
        } else {
            model.showToast("删除失败")
        }
    } catch (e: Exception) {
        Log.e("WorkCalDebug", "deleteCustomSection 异常: ${e.message ?: "未知"}", e)
        model.showToast("网络错误: ${e.message ?: "未知"}")
    }
}
