package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/** 待确认项目 */
data class PendingItem(
    val id: String? = null,
    val type: String? = null,
    val summary: String? = null,
    val detail: String? = null,
    val location: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    val source: String? = null
)
