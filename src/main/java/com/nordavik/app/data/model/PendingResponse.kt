package com.nordavik.app.data.model

/** 待确认列表响应 */
data class PendingResponse(
    val status: String? = null,
    val date: String? = null,
    val items: List<PendingItem>? = null,
    val count: Int? = null
)
