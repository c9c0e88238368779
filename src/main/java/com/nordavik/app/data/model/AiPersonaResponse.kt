package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

// ── 人设 ──
data class AiPersonaResponse(
    val status: String? = null,
    @SerializedName("ai_persona") val aiPersona: String? = null
)
