package com.nordavik.app.data.api

/** 简单的 OK/Error 响应 */
data class DailyReportSimpleResponse(
    val ok: Boolean? = null,
    val error: String? = null,
)
