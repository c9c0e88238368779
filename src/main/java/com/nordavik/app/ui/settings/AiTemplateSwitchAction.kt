/*
 * Click handler that makes template t the active one. It launches a coroutine that sends an update
 * with is_active = true, refreshes the template list through loadTemplates and reports the switch
 * in the toast state.
 */
package com.nordavik.app.ui.settings

import androidx.compose.runtime.MutableState
import com.nordavik.app.data.api.AiTemplateMeta
import com.nordavik.app.data.api.AiTemplateSaveRequest
import com.nordavik.app.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AiTemplateSwitchAction(
    private val scope: CoroutineScope,
    private val t: AiTemplateMeta,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val category: MutableState<String>,
    private val templates: MutableState<List<AiTemplateMeta>>,
    private val toast: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            try {
                ApiClient.api.updateAiTemplate(
                    t.id ?: "",
                    AiTemplateSaveRequest(is_active = true),
                    ApiClient.getAuthToken() ?: ""
                )
                // The list is refreshed through loadTemplates rather than by editing templates
                // locally. This step runs only if updateAiTemplate did not throw.
                loadTemplates(scope, loading, errorMsg, category, templates)
                toast.value = "已切换为「${t.name}」"
            } catch (e: Exception) {
                // Any exception from the update or the refresh skips the success toast and shows
                // its message instead.
                toast.value = "切换失败: ${e.message}"
            }
        }
    }
}
