/*
 * Fetches the AI profile and always hands the callback a string. A fresh server value is cached in
 * preferences under nextgen_ai_profile. An HTTP failure, null body or exception falls back to that
 * cache, or to an empty string.
 */
package com.nordavik.app.ui.nextgen

import com.nordavik.app.data.api.ApiClient

private class LoadAiProfileCoroutine(
    private val token: String,
    private val viewModel: NextGenDataViewModel,
    private val callback: (String) -> Unit,
) {
    suspend fun execute() {
        try {
            val response = ApiClient.api.getAiProfile("Bearer $token")
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // A null profile in a successful response is stored as an empty string and
                // overwrites any earlier cache.
                val p = body.aiUserProfile ?: ""
                viewModel.appPrefs().edit().putString("nextgen_ai_profile", p).apply()
                callback(p)
            } else {
                callback(viewModel.appPrefs().getString("nextgen_ai_profile", null) ?: "")
            }
        } catch (e: Exception) {
            callback(viewModel.appPrefs().getString("nextgen_ai_profile", null) ?: "")
        }
    }
}
