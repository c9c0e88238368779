package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/** 日报文档请求体；rule_text 为规则原文。*/
data class DailyReportDocRequest(
    val name: String? = null,
    val type: String? = null,
    val url: String? = null,
    val rule: Map<String, Any?>? = null,
    @SerializedName("rule_text") val ruleText: String? = null,
)
