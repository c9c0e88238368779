/*
 * Gson model of a daily-report fill reply: keys absent from the JSON leave fields null, and only
 * the two flags are renamed from snake_case.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class DailyReportFillResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val sheet: String? = null,
    val name_col: Int? = null,
    val filled: Int? = null,
    val filled_days: List<String>? = null,
    val skipped: List<String>? = null,
    val cells_written: Int? = null,
    @SerializedName("rule_based") val ruleBased: Boolean? = null,
    @SerializedName("ai_located") val aiLocated: Boolean? = null
)
