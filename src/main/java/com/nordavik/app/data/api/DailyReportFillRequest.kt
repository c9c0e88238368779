package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/** 日报填报请求：year/month 为填报年月；dates 为要填写的日期；daily_report_rule_text 为规则原文。*/
data class DailyReportFillRequest(
    val year: Int,
    val month: Int,
    val name: String = "张三",
    val overwrite: Boolean = false,
    val url: String? = null,
    val account: String? = null,
    val token: String? = null,
    val sections: List<String>? = null,
    val dates: List<String>? = null,
    @SerializedName("doc_id") val docId: String? = null,
    @SerializedName("daily_report_rule") val dailyReportRule: Map<String, Any?>? = null,
    @SerializedName("daily_report_rule_text") val dailyReportRuleText: String? = null,
)
