/*
 * Chat reply that Gson parses; every field is nullable, so a missing key stays null instead of
 * false or zero.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class AIChatResponse(
    val ok: Boolean? = null,
    val reply: String? = null,
    @SerializedName("action_type") val actionType: String? = null,
    val executed: Boolean? = null,
    val date: String? = null,
    @SerializedName("memory_count") val memoryCount: Int? = null,
    val error: String? = null
)
