package com.nordavik.app.data.api

/** State of the server's bridge to the online documents. */
data class DailyReportBridgeStatus(
    val ok: Boolean? = null,
    val ready: Boolean? = null,
    val error: String? = null
)
