/*
 * Loads stored AI memory through ApiClient.api with the token prefixed by "Bearer ", and returns
 * the raw response.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.AiMemoryResponse
import retrofit2.Response

suspend fun fetchAiMemory(token: String): Response<AiMemoryResponse> {
    return ApiClient.api.getAiMemory("Bearer $token")
}
