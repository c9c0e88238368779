/*
 * Holds the daily report configuration as parsed by Gson, mapping snake_case JSON keys through
 * SerializedName: report URL, a masked token and whether one exists, the rule both as an object
 * and as text, and auto-fill settings.
 */
package com.nordavik.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a missing key and an explicit null look the
 * same to callers.
 */
data class DailyReportConfigResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    @SerializedName("daily_report_url") val dailyReportUrl: String? = null,
    @SerializedName("daily_report_token_masked") val tokenMasked: String? = null,
    @SerializedName("has_token") val hasToken: Boolean? = null,
    val title: String? = null,
    @SerializedName("daily_report_rule") val dailyReportRule: DailyReportRule? = null,
    @SerializedName("daily_report_rule_text") val dailyReportRuleText: String? = null,
    @SerializedName("auto_fill_enabled") val autoFillEnabled: Boolean? = null,
    @SerializedName("auto_fill_time") val autoFillTime: String? = null,
    @SerializedName("auto_fill_sections") val autoFillSections: List<String>? = null,
    @SerializedName("auto_fill_schedule") val autoFillSchedule: String? = null,
)
