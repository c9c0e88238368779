/*
 * Holds the AI context payload parsed from JSON. Gson maps each snake_case key onto its camelCase
 * property.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so callers must handle any missing key.
 */
data class AiContextResponse(
    @SerializedName("ai_persona") val aiPersona: String? = null,
    @SerializedName("ai_user_profile") val aiUserProfile: String? = null,
    @SerializedName("ai_memory") val aiMemory: List<AiMemoryItem>? = null,
    @SerializedName("chat_rules") val chatRules: String? = null,
    @SerializedName("intent_schema") val intentSchema: String? = null,
    @SerializedName("use_server_key") val useServerKey: Boolean? = null
)
