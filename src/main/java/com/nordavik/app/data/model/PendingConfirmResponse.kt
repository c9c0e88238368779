package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/** 确认结果 */
data class PendingConfirmResponse(
    val status: String? = null,
    val date: String? = null,
    val confirmed: Int? = null,
    @SerializedName("added_company") val addedCompany: Int? = null,
    @SerializedName("added_personal") val addedPersonal: Int? = null,
    @SerializedName("added_chat") val addedChat: Int? = null,
    val remaining: Int? = null
)
