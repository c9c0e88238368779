/*
 * Fetches one template's full detail into the editing state and reports failures through the toast
 * state instead.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.AiTemplateDetail
import com.nordavik.app.data.api.AiTemplateMeta
import com.nordavik.app.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class AiTemplateLoadAction(
    private val t: AiTemplateMeta,
    private val editing: MutableState<AiTemplateDetail?>,
    private val toast: MutableState<String>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val resp = ApiClient.api.getAiTemplate(t.id ?: "", ApiClient.getAuthToken() ?: "")
            // A successful status with an empty body counts as a failure, so editing is only ever
            // replaced by a non-null detail.
            if (resp.isSuccessful && resp.body() != null) {
                editing.value = resp.body()
            } else {
                toast.value = "加载模板失败"
            }
        } catch (e: Exception) {
            // Network or parsing exceptions leave editing unchanged and show the exception's
            // message.
            toast.value = "加载失败: ${e.message}"
        }
    }
}
