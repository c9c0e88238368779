/*
 * Holds a Gson-parsed reply with a status string and an optional list of memory items.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class AiMemoryResponse(
    val status: String? = null,
    @SerializedName("ai_memory") val aiMemory: List<AiMemoryItem>? = null
)
