/*
 * Request body for one chat turn: the message, a date, earlier turns and an optional client
 * intent, with two snake_case JSON keys.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

data class AIChatRequest(
    val message: String = "",
    val date: String = "",
    val history: List<AIHistoryMsg> = emptyList(),
    @SerializedName("client_intent") val clientIntent: Map<String, Any>? = null,
    @SerializedName("client_mode") val clientMode: Boolean = false
)
