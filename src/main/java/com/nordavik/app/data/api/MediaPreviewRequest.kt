package com.nordavik.app.data.api

// 媒体预览请求。Gson 反射序列化，字段名需与后端 JSON key 完全一致。
data class MediaPreviewRequest(
    val path: String = "",
    val text: String = "",
)
