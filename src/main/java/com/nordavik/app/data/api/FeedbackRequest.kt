package com.nordavik.app.data.api

// 反馈请求体
data class FeedbackRequest(
    val description: String,
    val screenshot: String? = null,
    val page: String? = null,
    val app_version: String? = null,
    val device: String? = null,
    val os_version: String? = null,
)
