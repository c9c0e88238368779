package com.nordavik.app.data.model

// Generic response
data class ApiResponse(
    val ok: Boolean? = null,
    val status: String?,
    val error: String?
)
