package com.nordavik.app.data.api

// 上传媒体自动清理接口的请求体。
data class MediaCleanupRequest(val date: String? = null, val month: String? = null)
