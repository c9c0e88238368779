/*
 * Holds the daily report preview reply that Gson parses. Every field is nullable and defaults to
 * null, so absent keys stay null; snake_case keys map through SerializedName, except preview_days,
 * which keeps its JSON name.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

data class DailyReportPreviewResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val sheet: String? = null,
    val name: String? = null,
    val col: Int? = null,
    val preview_days: Int? = null,
    val preview: List<DailyReportPreviewItem>? = null,
    @SerializedName("rule_based") val ruleBased: Boolean? = null,
    @SerializedName("ai_located") val aiLocated: Boolean? = null,
    @SerializedName("ai_filled_days") val aiFilledDays: List<String>? = null
)
