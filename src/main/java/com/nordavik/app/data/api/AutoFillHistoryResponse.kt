package com.nordavik.app.data.api

/** Past scheduled auto-fill runs, newest first. */
data class AutoFillHistoryResponse(
    val ok: Boolean? = null,
    val history: List<AutoFillRun>? = null,
    val error: String? = null
)

data class AutoFillRun(
    val time: String? = null,
    val status: String? = null,
    val cells_written: Int? = null,
    val msg: String? = null
)
