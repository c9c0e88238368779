package com.nordavik.app.data.api

import com.google.gson.annotations.SerializedName

/** 日报文档：doc_id 为文档标识；type 默认为 kingsoft；rule 为规则对象；rule_text 为规则原文；active 为是否启用。*/
data class DailyReportDoc(
    @SerializedName("doc_id") val docId: String = "",
    val name: String = "",
    val type: String = "kingsoft",
    val url: String = "",
    val rule: Map<String, Any?>? = null,
    @SerializedName("rule_text") val ruleText: String? = null,
    val active: Boolean = false,
)
