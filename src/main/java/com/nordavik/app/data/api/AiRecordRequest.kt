/*
 * Request body for an AI record call, with text the only required field; Gson's SerializedName
 * writes useServerKey and startTime as snake_case keys.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class AiRecordRequest(
    val text: String,
    val api_key: String? = null,           // 用户自己的 API Key
    @SerializedName("use_server_key") val useServerKey: Boolean = false,  // 是否使用服务器密钥
    val date: String? = null,              // 指定日期
    val section: String? = null,           // "company" | "personal" | null
    @SerializedName("start_time") val startTime: String? = null
)
