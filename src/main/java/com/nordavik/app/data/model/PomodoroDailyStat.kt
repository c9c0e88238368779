package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/** 按日统计 */
data class PomodoroDailyStat(
    val date: String? = null,
    @SerializedName("total_min") val totalMin: Int? = null,
    val count: Int? = null
)
