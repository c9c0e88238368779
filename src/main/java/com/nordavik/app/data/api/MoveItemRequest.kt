package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/**
 * 移动事项请求模型
 */
class MoveItemRequest(
    @SerializedName("source_section") val sourceSection: String,
    @SerializedName("target_section") val targetSection: String,
    @SerializedName("index") val index: Int = -1,
    @SerializedName("uuid") val uuid: String? = null,
    @SerializedName("target_date") val targetDate: String? = null,  // 跨日期移动时指定目标日期
)
