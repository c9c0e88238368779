/*
 * Saves the AI memory list through ApiClient.api and returns the raw response.
 */
package com.nordavik.app.viewmodel

import com.nordavik.app.data.api.ApiClient
import com.nordavik.app.data.model.AiMemoryItem
import com.nordavik.app.data.model.AiMemoryResponse
import retrofit2.Response

suspend fun putAiMemory(mem: kotlin.collections.List<AiMemoryItem>, token: String): Response<AiMemoryResponse> {
    // The list is wrapped under the single key ai_memory, so an empty list still sends that key.
    return ApiClient.api.saveAiMemory(mapOf("ai_memory" to mem), "Bearer $token")
}
