/*
 * Gson-serialized body for a daily-report preview; only year and month lack defaults.
 */
package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/**
 * An omitted name falls back to a fixed placeholder; with Gson's default settings, null fields are
 * left out of the JSON.
 */
data class DailyReportPreviewRequest(
    val year: Int,
    val month: Int,
    val name: String = "张三",
    val url: String? = null,
    val account: String? = null,
    val token: String? = null,
    val sections: List<String>? = null,
    val dates: List<String>? = null,
    @SerializedName("doc_id") val docId: String? = null,
    @SerializedName("daily_report_rule") val dailyReportRule: Map<String, Any?>? = null,
    @SerializedName("daily_report_rule_text") val dailyReportRuleText: String? = null,
    @SerializedName("force_ai") val forceAi: Boolean? = null
)
