package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

// 음성 녹음 업로드 응답
data class VoiceRecordResponse(
    val status: String = "",
    val date: String = "",
    val recognized_text: String = "",
    val media_path: String = "",
    @SerializedName("parsed_items") val parsed_preview: List<Map<String, String>> = emptyList(),
    val added_company: List<Map<String, Any>> = emptyList(),
    val added_personal: List<Map<String, Any>> = emptyList(),
    val total_company: Int = 0,
    val total_personal: Int = 0,
    val error: String? = null,
)
