package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

// Gson 反射序列化，字段名需与后端 JSON key 完全一致（snake_case 用 @SerializedName）。
data class MediaConfirmRequest(
    val text: String,
    val kind: String,
    val media_path: String = "",
    val media_paths: List<String> = emptyList(),
    val section: String = "",
    val start_time: String = "",
    // 客户端解析好的 parsed_items，原样传回后端。
    @SerializedName("client_parsed_items")
    val clientParsedItems: List<Map<String, String>>? = null,
    // 单条校对模式。
    @SerializedName("single_item")
    val singleItem: Boolean = false,
    @SerializedName("task_id")
    val taskId: String? = null,
)
