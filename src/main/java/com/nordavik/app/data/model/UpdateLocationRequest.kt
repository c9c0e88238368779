package com.nordavik.app.data.model

// ========== API 请求模型 ==========

data class UpdateLocationRequest(
    val location: String
)
