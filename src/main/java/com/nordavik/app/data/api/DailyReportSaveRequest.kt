package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/** 保存日报配置的请求体 */
data class DailyReportSaveRequest(
    @SerializedName("daily_report_url") val dailyReportUrl: String? = null,
    @SerializedName("daily_report_token") val dailyReportToken: String? = null,
    @SerializedName("daily_report_rule") val dailyReportRule: Map<String, Any>? = null,
    @SerializedName("daily_report_rule_text") val dailyReportRuleText: String? = null,
    @SerializedName("auto_fill_enabled") val autoFillEnabled: Boolean? = null,
    @SerializedName("auto_fill_time") val autoFillTime: String? = null,
    @SerializedName("auto_fill_sections") val autoFillSections: List<String>? = null,
    @SerializedName("auto_fill_schedule") val autoFillSchedule: String? = null,
)
