/*
 * Wraps template deletion as a no-argument callback. Invoking it launches a coroutine in the given
 * scope that calls the delete endpoint, reloads the list through loadTemplates with the shared
 * loading, error, category and list states, and writes the outcome to the toast state.
 */
package com.nordavik.app.ui.settings

import com.nordavik.app.data.api.ApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteTemplateAction(
    private val scope: CoroutineScope,
    private val template: com.nordavik.app.data.api.AiTemplateMeta,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMsg: androidx.compose.runtime.MutableState<String>,
    private val category: androidx.compose.runtime.MutableState<String>,
    private val templates: androidx.compose.runtime.MutableState<List<com.nordavik.app.data.api.AiTemplateMeta>>,
    private val toast: androidx.compose.runtime.MutableState<String>
) : Function0<Unit> {
    override fun invoke(): Unit {
        // Delete on the server, then reload the list and report the outcome
        scope.launch {
            try {
                // A null id or token is passed as an empty string, so the request is still sent.
                ApiClient.api.deleteAiTemplate(template.id ?: "", ApiClient.authToken ?: "")
                loadTemplates(scope, loading, errorMsg, category, templates)
                // Any exception from the delete call skips the reload and this success toast.
                toast.value = "\u5df2\u5220\u9664\u300c" + template.name + "\u300d"
            } catch (e: Exception) {
                // If e.message is null, string concatenation renders it as the text null.
                toast.value = "\u5220\u9664\u5931\u8d25: " + e.message
            }
        }
    }
}
