/*
 * Requests the AI context through ApiClient.aiApi with the token prefixed by "Bearer ", and
 * returns the raw Retrofit response.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.AiContextResponse
import retrofit2.Response

suspend fun fetchAiContext(token: String): Response<AiContextResponse> {
    return ApiClient.aiApi.aiContext("Bearer $token")
}
