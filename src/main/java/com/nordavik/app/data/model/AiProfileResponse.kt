package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

// ── 用户画像 ──
data class AiProfileResponse(
    val status: String? = null,
    @SerializedName("ai_user_profile") val aiUserProfile: String? = null
)
